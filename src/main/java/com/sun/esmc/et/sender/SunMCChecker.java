package com.sun.esmc.et.sender;

/*
* Marker interface for checker threads.
*/
public interface SunMCChecker extends StateThread {}
