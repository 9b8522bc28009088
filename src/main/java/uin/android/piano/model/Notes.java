/*
 * Holds the slurs for one step of a song, which PlayActivity lights on the keyboard together; null
 * adds are dropped, and keySignExist reports whether any slur has key sign 1 or 2.
 */
package uin.android.piano.model;

import java.util.ArrayList;

public class Notes {
	private ArrayList<Slur> slurList = new ArrayList<Slur>();

	public Slur getSlur(int index){
		// An empty list yields null instead of throwing, but an out-of-range index on a non-empty
		// list still throws.
		return  slurList.size()==0 ? null : slurList.get(index);
	}
	public void addSlur(Slur slur){
		if( slur!=null )
			slurList.add(slur);
	}
	public int getSlurSize(){
		return slurList.size();
	}
	public boolean keySignExist(){
		boolean keySignExist = false;
		for(int k=0;k<slurList.size();k++){
			Slur tempSlur = slurList.get(k);
			if ( tempSlur.getKeySign()==1 ||  tempSlur.getKeySign()==2)
				keySignExist = true;
		}
		
		return keySignExist;
	}
}
