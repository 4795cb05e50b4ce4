package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One entry of a TIFF image file directory: tag, type, count, the raw 4-byte value field and the values read.
 */
public class IfdEntry {

	// bytes per value of the TIFF field types 1..12
	private static final int[] TYPE_SIZES = { 1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

	private final int tag;
	private final int type;
	private final int count;
	private final int value;
	private Vector<?> values = new Vector<Object>();

	public IfdEntry(int tag, int type, int count, int value) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.value = value;
	}

	public IfdEntry(int tag, int type, int count, byte[] data) {
		this(tag, type, count, 0);
		Vector<Object> v = new Vector<Object>();
		v.add(data);
		values = v;
	}

	public void setValues(Vector<?> values) {
		this.values = values;
	}

	public int getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	/**
	 * @return the 4-byte value field: the value itself or the offset of the values
	 */
	public long getValue() {
		return value & 0xFFFFFFFFL;
	}

	public int getByteCount() {
		return count * TYPE_SIZES[type < TYPE_SIZES.length ? type : 0];
	}

	public Object getValueAt(int index) {
		return values.get(index);
	}

	/**
	 * @return BYTE/UNDEFINED values; a single byte lives in the value field
	 */
	public byte[] getBytes() {
		return values.isEmpty() ? new byte[] { (byte) value } : (byte[]) values.get(0);
	}

	public String getString() {
		Object v = values.isEmpty() ? null : values.get(0);
		return v instanceof String ? (String) v : new String(getBytes(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return value number index as unsigned BYTE/SHORT or LONG; a single value lives in the value field
	 */
	public int getInt(int index) {
		if (values.isEmpty())
			return value;
		Object v = values.get(0);
		if (v instanceof short[])
			return ((short[]) v)[index] & 0xFFFF;
		if (v instanceof byte[])
			return ((byte[]) v)[index] & 0xFF;
		v = values.get(index);
		return v instanceof Short ? ((Short) v) & 0xFFFF : ((Number) v).intValue();
	}

	public float getFloat(int index) {
		return Float.intBitsToFloat(getInt(index));
	}
}
