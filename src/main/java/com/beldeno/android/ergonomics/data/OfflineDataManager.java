/*
 * Stores unsynced exceptions and exception actions on the device as two lists, each kept as one
 * serialized ArrayList in its own app-private file. Every add or remove reads the whole list,
 * changes it in memory and writes the whole list back, so the cost of each call grows with the
 * list size. Any failure while reading is treated as an empty list, so a missing file and a file
 * that can't be read behave the same. Nothing is held in memory between calls; the files are the
 * only shared state.
 */
package com.beldeno.android.ergonomics.data;

import android.content.Context;

import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class OfflineDataManager {

	private Context mContext;
	
	/**
	 * File names in the app's private storage; only the first two are read or written here, the
	 * other two are only deleted by removeAll.
	 */
	private static final String FILE_EXCEPTIONS = "5094F093FF3";
	private static final String FILE_EXCEPTION_ACTIONS = "209J293J9JD2";
	private static final String FILE_SBNDATA = "3JF393984FJ";
	private static final String FILE_COMPANY = "93948JRFH39";
	
	public OfflineDataManager(Context c) {
		mContext = c;
	}

	/**
	 * deleteFile on a file that does not exist just returns false, so this can be called at any
	 * time; afterwards both getters return empty lists.
	 */
	public void removeAll() {
		mContext.deleteFile(FILE_EXCEPTION_ACTIONS);
		mContext.deleteFile(FILE_EXCEPTIONS);
		mContext.deleteFile(FILE_SBNDATA);
		mContext.deleteFile(FILE_COMPANY);
	}
	
	/**
	 * Returns the elapsed milliseconds the read-append-write took, not an identifier, and the same
	 * kind of value whether or not the write worked.
	 */
	public long addException(SBNException sbnException) {
		
		long t1 = System.currentTimeMillis();
		
	    FileOutputStream fileOut;
	    
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNException> allExceptions;
    	try
    	{
	    	try 
	    	{
	    		fileIn = mContext.openFileInput(FILE_EXCEPTIONS);
	    		in = new ObjectInputStream(fileIn);
	    		
	    		// Any exception here, including a missing file or a wrong class in the stream,
	    		// falls to the catch below; an existing file that can't be read is then
	    		// overwritten with a list holding only the new entry.
	    		allExceptions = (ArrayList<SBNException>) in.readObject();
			} 
			catch (Exception e) 
			{
				// we have never saved anything before.
				allExceptions = new ArrayList<SBNException>();
			}
			finally 
			{
				// A failing close throws IOException to the outer catch, which skips the append
				// and the write.
				if (in != null) in.close();
			}

	    	// we started OK. 
			allExceptions.add(sbnException);
			
	        // MODE_PRIVATE replaces the file's contents rather than appending, which is why the
	        // full list is written each time.
	        fileOut = mContext.openFileOutput(FILE_EXCEPTIONS, Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fileOut);
	        os.writeObject(allExceptions);
	        os.close();
		}
		catch(IOException ioe) 
		{
			// I/O errors are only logged, so the caller cannot tell from the return value whether
			// the entry was stored.
			ioe.printStackTrace();
		}
      
        long t2 = System.currentTimeMillis();
        
        return t2-t1;
	}
	
	/**
	 * Same read-append-write cycle as addException, on the actions file.
	 */
	public long addExceptionAction(SBNExceptionAction sbnExceptionAction) {
		
		long t1 = System.currentTimeMillis();
		
	    FileOutputStream fileOut;
	    
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNExceptionAction> allActions;
    	try
    	{
	    	try 
	    	{
	    		fileIn = mContext.openFileInput(FILE_EXCEPTION_ACTIONS);
	    		in = new ObjectInputStream(fileIn);
	    		
	    		allActions = (ArrayList<SBNExceptionAction>) in.readObject();
			} 
			catch (Exception e) 
			{
				// we have never saved anything before.
				allActions = new ArrayList<SBNExceptionAction>();
			}
			finally 
			{
				if (in != null) in.close();
			}

	    	// we started OK. 
			allActions.add(sbnExceptionAction);
			
	        fileOut = mContext.openFileOutput(FILE_EXCEPTION_ACTIONS, Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fileOut);
	        os.writeObject(allActions);
	        os.close();
		}
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
		}
      
        long t2 = System.currentTimeMillis();
        
        return t2-t1;
	}
	
	/**
	 * Never returns null: a missing or unreadable file gives a new empty list.
	 */
	public ArrayList<SBNException> getExceptions() {
		
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNException> allExceptions;
    	try 
    	{
    		fileIn = mContext.openFileInput(FILE_EXCEPTIONS);
    		in = new ObjectInputStream(fileIn);
    		
    		allExceptions = (ArrayList<SBNException>) in.readObject();
		} 
		catch (Exception e) 
		{
			// we have not created or saved anything before.
			allExceptions = new ArrayList<SBNException>();
		}
		finally 
		{
			// A close failure is only logged; the list already read is still returned.
			try {
				if (in != null) in.close();
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

    	return allExceptions;
	}
	
	public ArrayList<SBNExceptionAction> getExceptionActions() {
		
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNExceptionAction> allActions;
    	try 
    	{
    		fileIn = mContext.openFileInput(FILE_EXCEPTION_ACTIONS);
    		in = new ObjectInputStream(fileIn);
    		
    		allActions = (ArrayList<SBNExceptionAction>) in.readObject();
		} 
		catch (Exception e) 
		{
			// we have never created or saved anything before.
			allActions = new ArrayList<SBNExceptionAction>();
		}
		finally 
		{
			try {
				if (in != null) in.close();
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

    	return allActions;
	}

	/**
	 * Matches on the createdAt time in milliseconds, not on object identity, because the stored
	 * copies are separate deserialized objects. Returns true in every case, including when no
	 * entry matched or the write failed.
	 */
	public boolean removeException(SBNException sbnException) {
		
	    FileOutputStream fileOut;
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNException> allExceptions;
    	try
    	{
	    	try 
	    	{
	    		fileIn = mContext.openFileInput(FILE_EXCEPTIONS);
	    		in = new ObjectInputStream(fileIn);
	    		
	    		allExceptions = (ArrayList<SBNException>) in.readObject();
			} 
			catch (Exception e) 
			{
				// we have never saved anything before.
				allExceptions = new ArrayList<SBNException>();
			}
			finally 
			{
				if (in != null) in.close();
			}

	    	// we started OK. 
			for (SBNException e: allExceptions) 
			{
				// Only the first match is removed: with two stored entries sharing the same
				// millisecond, one call removes one of them. The break also ends the loop before
				// the list, changed by remove, is iterated again, which would throw
				// ConcurrentModificationException. A null createdAt throws NullPointerException,
				// which is not caught here.
				if (e.getCreatedAt().getTime() == sbnException.getCreatedAt().getTime()) // can we compare with equals here? might be too cloney
				{
					allExceptions.remove(e);
					break;
				}
			}
			
	        // The file is rewritten even when nothing matched.
	        fileOut = mContext.openFileOutput(FILE_EXCEPTIONS, Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fileOut);
	        os.writeObject(allExceptions);
	        os.close();
		}
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
		}
      
        return true;
	}

	/**
	 * Same as removeException, matching on actionDate instead of createdAt.
	 */
	public boolean removeExceptionAction(SBNExceptionAction sbnExceptionAction) {
		
	    FileOutputStream fileOut;
	    FileInputStream fileIn;
	    ObjectInputStream in = null;
    	ArrayList<SBNExceptionAction> allActions;
    	try
    	{
	    	try 
	    	{
	    		fileIn = mContext.openFileInput(FILE_EXCEPTION_ACTIONS);
	    		in = new ObjectInputStream(fileIn);
	    		
	    		allActions = (ArrayList<SBNExceptionAction>) in.readObject();
			} 
			catch (Exception e) 
			{
				// we have never saved anything before.
				allActions = new ArrayList<SBNExceptionAction>();
			}
			finally 
			{
				if (in != null) in.close();
			}

	    	// we started OK. 
			for (SBNExceptionAction e: allActions) 
			{
				if (e.getActionDate().getTime() == sbnExceptionAction.getActionDate().getTime()) // can we compare with equals here? might be too cloney
				{
					allActions.remove(e);
					break;
				}
			}
			
	        fileOut = mContext.openFileOutput(FILE_EXCEPTION_ACTIONS, Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fileOut);
	        os.writeObject(allActions);
	        os.close();
		}
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
		}
      
        return true;
	}
	
}
