/*
 * Worked example: 1036 is 0x040C, so COMMAND_HI gives 4 and COMMAND_LO gives 12. Bits above the
 * sixteenth are dropped.
 */
package com.lorvomex.smartbt;

/**
 * Splits a 16-bit lamp command number into the two command bytes of a frame.
 */
public class SmartBTCommand {

	public static int COMMAND_HI(int command) {
		return (command >> 8) & 0xff;
	}

	public static int COMMAND_LO(int command) {
		return command & 0xff;
	}
}
