package com.sun.esmc.et.sender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Table holds alarms, indexed by host and then by alarm id
 */
public class AlarmTable implements Serializable, Triggerable {
	private final String OPEN = "O";
	private final String CLOSE = "C";
	private final String DELETE = "D";
	private final String BACKUP=".bkup";
	/**
	 * Two levels: host to (alarm id to AlarmObject).
	 */
	private Map alarms = new HashMap();
	private String storeFile = "/tmp/.bridge_alarms";
	/**
	 * Construction time. checkMimic() treats alarms opened after it as new.
	 */
	private Date historyDate = new Date();
	private ClockThread storer = null;
	private boolean exit = false;

        /** Default constructor.
	 * Gets the details of the store file path as well as store interval from properties.
         */
	public AlarmTable(){
		storeFile = (String)
			ETSenderEnv.getProperty
			(
				"ALARM_STORE_LOC",
				"/var/opt/SUNWsrs/messages/etsender/etsender.alarms"
			);
		String interval = (String)
			ETSenderEnv.getProperty
			(
				"ALARM_STORE_INTERVAL",
				"60"
			);

		// ALARM_STORE_INTERVAL is in seconds, e.g. "60" gives 60000 ms. A non-numeric value makes
		// the constructor throw. The periodic timer calls trigger(), which stores the table.
		storer = new ClockThread(Integer.parseInt(interval)*1000, this, false);
		storer.start();

	}

	/** Checks whether the given alarm exists in Table or not.
	 * @param alarm
	 * @return 	true - if alarm exists in Table as open alarm.
	 * 		false - otherwise
	 */
	public boolean alarmExists(AlarmObject alarm){
		if(alarms.containsKey(alarm.getHost())){
			Map list = (Map)alarms.get(alarm.getHost());
			// True only for the same host and id, an incoming state of "O" (any case), and
			// matching compare() fields.
			if(list.containsKey(alarm.getId()) && alarm.getState().equalsIgnoreCase("O")){
				AlarmObject obj = (AlarmObject)list.get(alarm.getId());
				return compare(alarm, obj);
			}
		}
		return false;
	}

        /** Checks whether the given alarm is a mimic alarm or not.
         */
	public boolean checkMimic(AlarmObject alarm){
		// Open timestamp is in seconds, hence the factor 1000.
		Date openDate = new Date(alarm.getOpenTS()*1000);
		if(openDate.after(historyDate))
		{
			return true;
		}
		return false;
	}

	/** Compares two given alarm objects.
	 * @param alarm1
	 * @param alarm2
	 * @return 	true - if two alarm objects are same
	 * 		false - otherwise
	 */
	public boolean compare(AlarmObject alarm1, AlarmObject alarm2){
		return alarm1.compare(alarm2);
	}

	/** Exits alarm table.
	 */
	public synchronized void exit(){
		// Runs once. It stores a final snapshot before stopping the timer, and after this
		// trigger() no longer stores.
		if(exit == false){
			try{
				store();
			}
			catch (Exception ex){
				ETSenderEnv.log(0, " Storing of alarms failed.", ex);
			}
			exit = true;
			if(storer != null){
				storer.interrupt();
				storer = null;
			}
		}
	}

	/** Checks whether open condition of given alarm exists or not.
	 * @param alarm alarm to check for
	 * @return 	true - if open condition of given alarm exists in table
	 * 		false - otherwise.
	 */
	public boolean openExists(AlarmObject alarm){
		if(alarms.containsKey(alarm.getHost())){
			Map list = (Map)alarms.get(alarm.getHost());
			if(list.containsKey(alarm.getId())){
				return true;
			}
		}
		return false;
	}

	/** Adds alarms
	 * @param alarm
	 * @throws IOException
	 */
	public synchronized void put(AlarmObject alarm)
		throws IOException {
		Map list = null;

		if(alarms.containsKey(alarm.getHost())){
			list = (Map)alarms.get(alarm.getHost());
		}
		else{
			// A host map is created only for a new host. An existing alarm with the same id is
			// replaced.
			list = new HashMap();
		}

		if(list != null){
			list.put(alarm.getId(), alarm);
			alarms.put(alarm.getHost(), list);
		}
	}

	/** Removes alarms
	 * @param alarm
	 * @throws IOException
	 */
	public synchronized void remove(AlarmObject alarm)
		throws IOException {

		if(alarms.containsKey(alarm.getHost())){
			Map list = (Map)alarms.get(alarm.getHost());
			if(list.containsKey(alarm.getId())){
				list.remove(alarm.getId());
				// Host entries are kept even after their last alarm is removed.
				alarms.put(alarm.getHost(), list);
			}
		}
	}

	/** Restores the alarm table from file
	 * @throws IOException, ClassNotFoundException
	 */
	public synchronized void restore()
		throws IOException, ClassNotFoundException{


		// The main file is tried first. Any failure, including a corrupt stream, falls back to the
		// backup copy.
		try{ 	// try to restore alarms from actual file
			File file = new File(storeFile);
			if((file.exists() == false) || (file.canRead() == false)){
				throw new FileNotFoundException ("File :" + storeFile +
								" does not exist OR File is not readable." +
								"Please check file :" + storeFile);
			}

			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream oin = new ObjectInputStream(fin);

				// Replaces the whole table rather than merging into it.
				alarms = (Map) oin.readObject();

				oin.close();
			} finally {
				fin.close();
			}

		} catch (Exception ex) {
			ETSenderEnv.log(0, "Error while reading alarms from file.", ex);
			//try to restore alarms from back up file
			ETSenderEnv.log(2, "Trying to read back up alarms file...");
			try {
				File bfile = new File(storeFile + BACKUP);
				if((bfile.exists() == false) || (bfile.canRead() == false)){
					throw new FileNotFoundException ("File :" + storeFile + " OR " +
									 storeFile + BACKUP +
									" does not exist OR File is " +
									"not readable.Please check file :" +
									storeFile);
				}

				FileInputStream bfin = new FileInputStream(bfile);
				try {
					ObjectInputStream boin = new ObjectInputStream(bfin);

					alarms = (Map) boin.readObject();

					boin.close();
				} finally {
					bfin.close();
				}

			} catch (IOException iex) {
				// Set only when the backup also fails with an IOException. A
				// ClassNotFoundException from the backup propagates without the flag.
				ETSenderEnv.setCLRFlag(true);
				throw iex;
			}


		}
		ETSenderEnv.log(2, "alarms :" + alarms.toString());

	}

	/** Restores the alarm table from file
	 * @param file
	 * @return (none)
	 */
	public void restore(String file)
		throws Exception {

		storeFile = file;
		restore();
	}

	/** Stores the alarm table to file
	 * @return (none)
	 */
	public synchronized void store()
		throws IOException {
		ETSenderEnv.log(2, "Storing alarms to file.");
		// The backup is written completely before the main file is rewritten. An interrupted main
		// write therefore still leaves a full copy for restore() to fall back on.
		File bFile = new File(storeFile + BACKUP);
		FileOutputStream bfos = new FileOutputStream(bFile);
		try {
			ObjectOutputStream boos = new ObjectOutputStream(bfos);

			boos.writeObject(alarms);
			boos.flush();
			boos.close();
			bfos.flush();
		} finally {
			bfos.close();
		}

		// store alarms in to actual file
		File file = new File(storeFile);

		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(alarms);
			oos.flush();
			oos.close();
			fos.flush();
		} finally {
			fos.close();
		}

		ETSenderEnv.log(2, "Storing complete.");
	}

	/** Implementation of trigger interface.
	 * @see Triggerable
	 */
	public void trigger(){
		try{
			// Skips storing once exit() has written the final snapshot.
			if(exit == false)
			{
				store();
			}
		}
		catch(Exception ex)
		{
			ETSenderEnv.log(0, "Trigger() failed.", ex);
		}
	}

}
