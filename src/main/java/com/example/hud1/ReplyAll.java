package com.example.hud1;

import android.content.SharedPreferences;

import java.util.Locale;

public class ReplyAll {
	

	static SharedPreferences userDetails;
	
	static Locale loc = new Locale("en", "US");

	/**
	 * Removes the comma-separated entry containing _username from addresses, matching
	 * case-insensitively with loc. If no such entry is found, or it begins at index 0 with no comma
	 * before it, addresses comes back unchanged.
	 */
	public String answer(String addresses,String _username,Locale loc){

		int userIndex = addresses.toLowerCase(loc).indexOf(_username.toLowerCase(loc));
		int endIndex = addresses.length();
		int start = userIndex;
		int i =0;
		while(i<userIndex){

			if( i>addresses.indexOf(",",i)){
				break;
			}
			i = addresses.indexOf(",",i);

			if((userIndex-i)<start){
				start = i;
			}
			i++;

		}
		i = start + _username.length();

		if(start>userIndex){
			endIndex = start + 1;
			start = 0;
		}
		else{
			if(addresses.indexOf(",",i)<endIndex){
				if(addresses.indexOf(",",i)>start) endIndex = addresses.indexOf(",",i);
			}
		}
				String out = addresses;
				
				if (start > 0 && endIndex >0)
					out = addresses.substring(0, start) +  addresses.substring(endIndex,addresses.length());
			

				return out;
	}
			
	

}
