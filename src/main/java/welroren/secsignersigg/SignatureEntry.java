/*
 * Pairs a signature dictionary with a set of object numbers and a single object number. release
 * passes true to the dictionary's own release, then nulls the dictionary and the set, so their
 * getters return null afterwards.
 */
package welroren.secsignersigg;

import java.util.HashSet;

/**
 * Holds a signature dictionary together with a set of object numbers
 * and an object number.
 * 
 */

class SignatureEntry {

	private PdfDictionary dictionary;
	private HashSet<Integer> objectNumbers = new HashSet<Integer>();
	private int objectNumber;

	public SignatureEntry(PdfDictionary dictionary, HashSet<Integer> objectNumbers, int objectNumber) {
		this.dictionary = dictionary;
		this.objectNumbers = objectNumbers;
		this.objectNumber = objectNumber;
	}
	
	final PdfDictionary getDictionary() {
		return dictionary;
	}


	final HashSet<Integer> getObjectNumbers() {
		return objectNumbers;
	}
	
	final int getObjectNumber() {
		return objectNumber;
	}
	
	
	final void release() {
		dictionary.release(true);
		dictionary = null;
		objectNumbers = null;
	}
}
