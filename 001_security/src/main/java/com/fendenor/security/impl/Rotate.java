/*
 * Applies ROT13 to ASCII letters and leaves other characters unchanged; main prints each stdin
 * line encoded, then decoded.
 */
package com.fendenor.security.impl;

import java.io.IOException;
import java.util.Scanner;

public class Rotate {
	
	public static char encrypt(char c) {
	    // The c < 128 check leaves non-ASCII letters, which Character.isLetter accepts, unchanged.
	    if(c < 128 && Character.isLetter(c))
	        return (char) ((c - (Character.isUpperCase(c) ? 'A' : 'a') + 13) % 26 + (Character.isUpperCase(c) ? 'A' : 'a'));
	    return c;
	}
	
	public static String encrypt(String s) {
	    String rtn = "";
	    for (int i = 0; i < s.length(); i++) {
	        rtn += encrypt(s.charAt(i));
	        
	    }
	    return rtn;
	}
	
	 public static String decrypt(String s) {
		    String rtn = "";
		    for (int i = 0; i < s.length(); i++) {
		        // Reuses encrypt because two 13-place shifts total 26, restoring the original.
		        rtn += encrypt(s.charAt(i));
		    }
		    return rtn;
		}

    public static void main(String[] args) throws IOException {
        Scanner in = new Scanner(System.in);
        while (in.hasNext()) {
            String encrypted = encrypt(in.nextLine());
            System.out.println(encrypted);
            System.out.println(decrypt(encrypted));
        }

    }
}
