package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.pmb.IOKPmbMessageListener;

/**
 * A single static registry for the whole process. Lookups need an exact match on all three keys.
 */
public class HandlerMap
{

	/**
	* The three dimensional hash table stores the handlers in the following format:
	*
	* (please forgive the notation but HTML does not have good enough support for drawing
	* tree data structures neatly on the web page :-<)
	*
	* (Level 1 hashtable)			(level 2 hashtable = NULL)	(level 3 tagged object = Handler)
	* [APPLICATION] -->	[GROUP] -->	[MESSAGE_TYPE]	---->  Handler
	*										  -->	[MESSAGE_TYPE]	---->  Handler
	*	 		       -->	[GROUP] -->	[MESSAGE_TYPE]	---->  Handler
	*				  ... etc. Where [APPLICATION] corresponds to the Application name specified
	* in the channel. [GROUP] corresponds to the Group name specified in the channel.
	* [MESSAGE_TYPE] specifies the message type specified in the channel. Level one of the hash
	* table starts off with just one element...the hashtable for the Application name. Then
	* when the next application name is registered, level two contains al least two hashtables
	* etc. etc. until we get a lowest level tagged object that contains the handler.
	*/
	private static XPHashtable ms_mapHandlers = new XPHashtable();

	//Inserts the specified handler into the Hash table in the proper location based upon
	//the information provided in the channel. This method assumes that the channel has been
	//properly parsed into these parts and all the '*'s have been removed.
	public static synchronized void RegisterHandler(String strApplication,
							 String strGroup,
							 String strMessageType,
							 IOKPmbMessageListener handler)
	{
		// The method already locks the class. This second lock on the table also serialises any
		// code that synchronises on ms_mapHandlers itself.
		synchronized(ms_mapHandlers)
		{
			XPHashtable mapOfGroups = (XPHashtable) ms_mapHandlers.GetElement(strApplication);
			if(mapOfGroups == null)
			{
				//Hashtable for application doesnt exist so we create it here.
				mapOfGroups = new XPHashtable();
				// Intermediate tables are created on first use. Nothing in this class removes them
				// or removes a handler.
				ms_mapHandlers.PutElement(strApplication, mapOfGroups);
			}

			//get hashtable of message types for each group
			XPHashtable mapOfMessageTypes = (XPHashtable) mapOfGroups.GetElement(strGroup);
			if(mapOfMessageTypes == null)
			{
				//Hashtable for group doesnt exist so we create it here.
				mapOfMessageTypes = new XPHashtable();
				mapOfGroups.PutElement(strGroup, mapOfMessageTypes);
			}

			// Registering the same application, group and message type again replaces the earlier
			// handler. "*" is stored as an ordinary key and gets no wildcard matching here.
			mapOfMessageTypes.PutElement(strMessageType, handler);
		}
	}

	//Looks for a handler in a similar fashion to the way that the handlers were stored. This
	//looks up all the handlers based on the full channel information (application, group, and
	//message type). This function returns the handler if it could find it and "NULL" otherwise.
	//The channel given to this fn must be a Receiving channel, meaning it cant have any *, that
	//is a leagal parameter to the SendTo. The only channels with wildcards that are leagal are the
	//ones given to the RegisterHandler. These ones must have all the pieces red off and mached against
	//all the possible combinations. That it why we only have one Handler look up that recieves a
	//full fleded channel with all information specified.
	public static synchronized IOKPmbMessageListener LookupHandler(String strApplication,
							  String strGroup,
							  String strMessageType)
	{
		synchronized(ms_mapHandlers)
		{
			//get hashtable of all groups for this application
			XPHashtable mapOfGroups = (XPHashtable) ms_mapHandlers.GetElement(strApplication);
			if(mapOfGroups != null)
			{
				//get hashtable of message types for each group
				XPHashtable mapOfMessageTypes = (XPHashtable) mapOfGroups.GetElement(strGroup);
				if(mapOfMessageTypes != null)
				{
					//retrieve an object using message type for the key
					IOKPmbMessageListener handler = (IOKPmbMessageListener) mapOfMessageTypes.GetElement(strMessageType);
					if(handler != null)
					{
						//only IOKPmbMessageListener objects are stored by RegisterHandler
						return handler;
					}
				}
			}
			// Reached when any of the three levels is missing. The caller gets null, not an
			// exception.
			return null;
		}
	}
}
