/*
 * Keeps parsed ads in one static list and hands them out round-robin. dequeue takes the ad at the
 * cursor, spends one of its turns, removes it once none remain and otherwise advances the cursor,
 * wrapping to the start. removeCurrent drops the ad that was just dequeued, unless it already left
 * the queue.
 */
package com.selrafen;

import java.util.ArrayList;
import java.util.List;

public final class AdQueue
{
	private static List queue=new ArrayList(); 
	/**
	 * Points at the next ad to hand out. After a dequeue that kept its ad, the cursor sits one
	 * past that ad.
	 */
	public static int cursor=0; 
	private static boolean currentGone=false; // the last dequeued ad ran out of turns and left the queue
	public  static int size() 
	{ 
	return queue.size(); 
	} 
	public static synchronized void enqueue(AdRecord ad)
	{ 
		AdUtils.logInfo("aqueue","adata Enqueue adid :"+ad.getAdId());
		queue.add(ad); 
	} 
	/**
	 * Example: with [A(turns 2), B(turns 1)] and cursor 0, the call returns A with 1 turn left and
	 * moves the cursor to 1. The next call returns B, removes it and leaves the cursor at 1. The
	 * call after that wraps to 0.
	 */
	public static synchronized AdRecord dequeue() 
	{ 
		AdRecord ad;
		if(size()<=0)
			ad=null;
		else
		{
			if(cursor>=queue.size())
				cursor=0;
				
			ad=(AdRecord)queue.get(cursor);
			// each dequeue uses up one turn; an ad without turns left leaves the queue
			ad.setTurns(ad.getTurns()-1);
			if(ad.getTurns()<=0)
				queue.remove(cursor);
			else cursor++;
			// Recorded so that removeCurrent does not remove a second ad.
			currentGone=ad.getTurns()<=0;
			
			AdUtils.logInfo("aqueue","adata Dequeue adid : "+ad.getAdId());
		}
		return ad; 
	}
	public static synchronized void removeCurrent()
	{
		try
		{

			if(currentGone)
				return;
			// The ad just handed out sits at cursor-1, so the cursor is stepped back before
			// removing. With the cursor at 0 nothing is removed.
			if(cursor>0)
			{
				cursor--;
				queue.remove(cursor);
			}else
				cursor=0;

		}catch(Exception e){e.printStackTrace();}
	}
}
