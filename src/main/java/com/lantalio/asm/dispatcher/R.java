package com.lantalio.asm.dispatcher;

public final class R
{
	public final static class string
	{
		public final static int pub_asm_label = 0x7f080062;
	}
}
