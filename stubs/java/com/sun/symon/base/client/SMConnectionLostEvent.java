// Stand-in for the management server's client API: the event of a lost connection.
package com.sun.symon.base.client;

public class SMConnectionLostEvent {
}
