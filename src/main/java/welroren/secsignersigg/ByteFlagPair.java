package welroren.secsignersigg;

/**
 * A byte array paired with a flag.
 *
 */
class ByteFlagPair {
	byte[] data;
	boolean flag;

	/**
	 * Keeps the given array itself, not a copy, so later changes by the caller show here.
	 */
	ByteFlagPair(byte[] data, boolean flag) {
		this.data = data;
		this.flag = flag;
	}

	public byte[] getData() {
		return data;
	}

	public boolean getFlag() {
		return flag;
	}
}
