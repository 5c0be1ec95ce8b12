package com.example.hud1;

import android.content.SharedPreferences;

import java.util.Locale;

public class ReplyAll {
	

	static SharedPreferences userDetails;
	
	static Locale loc = new Locale("en", "US");

	/**
	 * Removes the comma-separated entry containing _username from em1, matching case-insensitively
	 * with loc. If no such entry is found, or it begins at index 0 with no comma before it, em1
	 * comes back unchanged.
	 */
	public String answer(String em1,String _username,Locale loc){

		String from = em1;
		int Secondinex = 0;
		int Firstindex = 0;
		Firstindex = from.toLowerCase(loc).indexOf(_username.toLowerCase(loc));
		Secondinex = from.length();
		int start = Firstindex;
		int i =0;
		while(i<Firstindex){

			if( i>from.indexOf(",",i)){
				break;
			}
			i = from.indexOf(",",i);

			if((Firstindex-i)<start){
				start = i;
			}
			i++;

		}
		i = start + _username.length();

		if(start>Firstindex){
			Secondinex = start + 1;
			start = 0;
		}
		else{
			if(from.indexOf(",",i)<Secondinex){
				if(from.indexOf(",",i)>start) Secondinex = from.indexOf(",",i);
			}
		}
				String out = from;
				
				if (start > 0 && Secondinex >0)
					out = from.substring(0, start) +  from.substring(Secondinex,from.length());
			

				return out;
	}
			
	

}
