/*
 * The constructor stores cmd and id, then calls parseBody, which subclasses override, turning a
 * BufferUnderflowException into a PacketParseException.
 */
package com.dorlenor.im.http;

import java.nio.BufferUnderflowException;

/*
 * HTTP输入包基类
 */
public class HttpInPacket
{
	protected int		cmd = 0;
	protected int		id = 0;
	
	public HttpInPacket(int cmd, Object buffer, int execType) throws PacketParseException
	{
		this(cmd, buffer, execType, -1);
	}

	public HttpInPacket(int cmd, Object bodyReader, int execType, int id)
			throws PacketParseException
	{
		this.cmd = cmd;
		this.id = id;
		try
		{
			// parseBody runs before subclass field initializers, so an override must not rely on
			// them.
			parseBody(bodyReader);
		}
		catch (BufferUnderflowException e)
		{
			throw new PacketParseException(e.getMessage());
		}
	}
	
	protected void parseBody(Object reader)
	{
		return;
	}
}
