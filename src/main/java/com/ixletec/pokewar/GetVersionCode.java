/*
 * Prints the fixed version string 1.0.4 to standard output.
 */
package com.ixletec.pokewar;

public class GetVersionCode {

    public static void main(String argv[]) {
		System.out.println("1.0.4");
	}

}
