/*
 * Checked exception that carries a message about absent or invalid response data.
 */
package com.calterio.voiceguide.brazworldcup.data.response;

public final class ResponseDataException extends Exception
{
	public ResponseDataException(String msg)
	{
		super(msg);
	}

}
