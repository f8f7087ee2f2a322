/*
 * Builds the in-app billing key string by joining six stored fragments with single characters made
 * from the int constants, in a fixed order.
 */
package com.zendelin.otracker;

public class Keys {
	
	private final static int I = 73;
	private final static int M = 77;
	private final static int B = 66;
	private final static int V = 118;
	private final static int G = 71;
	
	String key_a = "IBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhW6ce94Y20PcSG7sk6ceql";
	String key_b = "5uOcxovQ1xfK7id/TBRlKJUadQp5MBNiRGrKnTq+lrzni2B3gZdrx81B3QVx6aHqh";
	String key_c = "3ohUpan8ffpB+GxEAXMyKxPk9ijUPeslmY5/SnmtzzfkGX28/VXoTu68UPk7jwqk/";
	String key_d = "zgXCBgqHQnKuikED2ck78ahkxsUk0Di2ml2U5xXXs/m5KbvnCGgPgGLFFdikERCrtH";
	String key_e = "c/qQgI6XCQAYsTSEG21ThTZbfTgrfqrSKOKeBQwIwGr9f++5evPsAuCrb89+PZ0d3";
	String key_f = "o7tYaYl5WOUazDPre+BjCoCwcZQfpvPaX9lOWh0vYfw+CxZ1n4V7gQNQIDAQA";
	
	// assembles the in-app billing public key from its parts
	public String Get_IAB_Key() {
		// Each constant is cast to char and placed at a set position between fragments; reordering
		// the terms or changing any constant changes the returned string.
		String r = Character.toString((char) M) + Character.toString((char) I) +
				key_a + Character.toString((char) G) + key_b + Character.toString((char) V) +
				key_c + key_d + Character.toString((char) B) + key_e + key_f +
				Character.toString((char) B);
		return r;
	}
	

}
