/*
 * Holds four spoken phrases per language, one row each for English, French, Spanish, German and
 * Italian, with the same phrase in the same column of every row. getwords returns the row for a
 * language name and uses English for any name not listed.
 */
package com.example.hud1;

public class Speakwords {
	private String[][] words = { {"message from", "about","message is","message flagged"}, {"message de", "à propos de","le message est","message marqué"},
			{"mensaje desde", "acerca de","mensaje es","mensaje marcado"}, {"Nachricht von", "über","die Nachricht ist","Nachricht gekennzeichnet"},

	{"messaggio di", "circa","il messaggio è","messaggio contrassegnato"}
	};
	

	
	public String[] getwords(String _language){
		
		String[] rwords;
		if ( _language.equals("English") || _language.equals(null))
			rwords = words[0];

		else if (_language.equals("French"))
			rwords = words[1];

		else if (_language.equals("Spanish"))
			rwords = words[2];

		else if (_language.equals("German"))
			rwords = words[3];

		else if (_language.equals("Italian"))
			rwords = words[4];

		else  rwords = words[0];
		
		// Returns the stored row itself, so a caller that writes into it changes what later calls
		// return.
		return rwords;
		
	}
		
}
