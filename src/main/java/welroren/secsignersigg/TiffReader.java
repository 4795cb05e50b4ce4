package welroren.secsignersigg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * implements reader for the TIFF file format
 */
public class TiffReader implements ImageReader {
    
    /**
     * Defaults to the big-endian header value until readHeader reads the file.
     */
    protected int byteOrder = 0x4D4D002A;
    protected int nextIfdOffset = -1;
    protected int firstIfdOffset = -1;
    protected SeekableInput input;
    protected TiffImage image;
 
    /**
     * return the TiffImage representation of the loaded TIFF file
     * @return tiffImage
     */
    public TiffImage getImage() {
        return this.image;
    }
    
    /**
     * read a TIFF image from a raw TIFF file
     * @param tiff a byte-array containing a complete TIFF file
     */
    public void read(byte[] tiff) throws FileNotFoundException, IOException, SecPkiStatusException, IfdFormatException, TiffFormatException, DecodeException {
        this.readImage(new ByteInput(tiff));
    }
    
    /**
     * read a TIFF image from a raw TIFF file
     * @param tiff an input pointing to a complete TIFF file
     */
    public void read(ByteInput tiff) throws FileNotFoundException, IOException, SecPkiStatusException, IfdFormatException, TiffFormatException, DecodeException {
        this.readImage(tiff);
    }
    
    /**
     * read a TIFF image with all its image file directories
     * @param tiff an input pointing to a complete TIFF file
     */
    private final void readImage(ByteInput tiff) throws IfdFormatException, DecodeException, IOException, SecPkiStatusException {
        this.readHeader(tiff);
        this.image = new TiffImage();
        this.image.setByteOrder(this.byteOrder);
        this.image.setRawData(tiff.getRawData(true));
        boolean lazyLoad = this.image.isLazyLoad();
        HashSet<Integer> readOffsets = new HashSet<Integer>();
        // each directory once: a next-directory offset may point back to one already read
        while (this.nextIfdOffset != 0 && readOffsets.add(this.nextIfdOffset)) {
            try {
                Ifd ifd = this.readIfd();
                if (ifd != null) {
                	StripLoader strips = new StripLoader(this.image, ifd);
                    this.readStrips(strips, lazyLoad);
                    this.image.addStrips(strips);
                }
            }
            catch (IOException e) {
                Logger.logException(e);
                this.nextIfdOffset = 0;
            }
        }
    }

    /**
     * reads the header, sets up the byte-order specific input and the first ifd offset
     * @param tiff the TIFF file input
     */
    private final void readHeader(ByteInput tiff) throws SecPkiStatusException, IOException {
        if (tiff == null)
            throw new SecPkiStatusException("can't read header from null-file");
        // The caller's position is restored at the end; readIfd seeks to each directory itself.
        long offset = tiff.getFilePointer();
        tiff.seek(0);
        // check byte order identifier and magic bytes ("II" = 0x4949, "MM" = 0x4D4D)
        this.byteOrder = tiff.readInt();
        // The constants are the four header bytes read most significant first: "II" then 42
        // little-endian gives 0x49492A00, "MM" then 42 big-endian gives 0x4D4D002A.
        if (this.byteOrder == 0x49492A00 || this.byteOrder == 0x4D4D002A) {
            if (this.byteOrder == 0x4D4D002A)
                this.input = new BigEndianInput(tiff);
            else if (byteOrder == 0x49492A00)
                this.input = new BinaryReader(tiff);
            else
                throw new SecPkiStatusException("not a TIFF file (could not find out the byte-order).");
        }
        else
            throw new SecPkiStatusException("not a TIFF file (does not begin with II or MM followed by 42).");
        // Read through the byte-order input, so it follows the file's order. A nextIfdOffset
        // already above zero is kept.
        int firstIfdOffset = this.input.readInt();
        if (firstIfdOffset > 0) {
            this.firstIfdOffset = firstIfdOffset;
            if (this.nextIfdOffset <= 0)
                this.nextIfdOffset = this.firstIfdOffset;
        }
        this.input.seek(offset);
    }
    
    /**
     * read the image-data of the strips described by the loader's ifd
     * @param strips the strip loader receiving the data
     * @param lazyLoad if true, only the strip ranges are recorded
     */
    private final void readStrips(StripLoader strips, boolean lazyLoad) throws IOException {
        Ifd ifd = strips.getIfd();
        // prepare data for reading implementation
        int[] stripOffsets = ifd.getStripOffsets();
        int[] stripByteCounts = ifd.getStripByteCounts();
        int stripSize = ifd.getStripSize();
        int compression = ifd.getCompression();
        byte[] strip = null;
        int i;
        
        // read the strip data, or only record the strip ranges when loading lazily
        long currentPosition = this.input.getFilePointer();
        for (i = 0; i < stripOffsets.length; i++) {
            int stripOffset = stripOffsets[i];
            int stripByteCount = stripByteCounts[i];
            // Uncompressed strips shorter than stripSize are widened, but not past the end of the
            // file: stripSize 8192, length 10000, offset 6000 gives 4000.
            if (compression == 1 && stripByteCount < stripSize) {
                int realSize = (int) Math.min(stripSize, this.input.length() - stripOffset);
                Logger.logMessage("noncompressed strip has bytecount of " + stripByteCount + " instead of " + realSize);
                stripByteCount = realSize;
            }
            if (lazyLoad) {
                this.input.seek(stripOffset + stripByteCount);
                strips.addStripRange(stripOffset, stripOffset + stripByteCount);
            }
            else {
                strip = new byte[stripByteCount];
                this.input.seek(stripOffset);
                this.input.readFully(strip);
                strips.addStrip(strip);
            }
        }
        // Position restored so reading can go on where it was before the strips.
        this.input.seek(currentPosition);
    }
    
    /**
     * read the TIFF ifd (image file directory) at the next ifd offset
     * @return the ifd, or null if it has no entries
     */
    private final Ifd readIfd() throws IOException, IfdFormatException, TiffFormatException, DecodeException {
        // sanity checks
        if (this.input == null)
            throw new IfdFormatException("can't decode ifd from null-stream");
        // read all entries of the ifd and process them
        Ifd imageDirectory = new Ifd();
        // Each entry takes 12 bytes; the next-directory offset follows the last entry.
        this.input.seek(this.nextIfdOffset);
        imageDirectory.setOffset(this.nextIfdOffset);
        // Read as a signed 16-bit value, so counts above 32767 are negative and rejected.
        short numTags = this.input.readShort();
        if (numTags < 0)
            throw new IfdFormatException("number of tags in IFD smaller than 1 @" + this.nextIfdOffset + ": " + numTags);
        for (int i = 0; i < numTags; i++) {
            IfdEntry tag = this.readEntry();
            if (tag == null)
                continue;
            // JPEG interchange format length: copy the referenced JPEG stream into an extra entry
            if (tag.getTag() == 514) {
                // Found only if tag 513 came earlier in this directory, as TIFF's ascending tag
                // order gives.
                IfdEntry offsetTag = imageDirectory.getEntry(513);
                if (offsetTag != null) {
                    long currPos = this.input.getFilePointer();
                    long jpegOffset = offsetTag.getValue();
                    long jpegSize = tag.getValue();
                    this.input.seek(jpegOffset + jpegSize - 2);
                    byte[] jpegMarker = new byte[2];
                    this.input.readFully(jpegMarker);
                    byte[] jpegData;
                    // A trailing FF D9 end-of-image marker is left out of the copy, which is then
                    // 2 bytes shorter.
                    if (jpegMarker[0] == (byte) 0xFF && jpegMarker[1] == (byte) 0xD9)
                        jpegData = new byte[(int)(jpegSize - 2)];
                    else jpegData = new byte[(int)jpegSize];
                    this.input.seek(jpegOffset);
                    this.input.readFully(jpegData);
                    this.input.seek(currPos);
                    // Added ahead of the 514 entry itself.
                    imageDirectory.addEntry(new IfdEntry(0x8CAA, 1, jpegData.length, jpegData));
                }
            }
            imageDirectory.addEntry(tag);
        }
        // With zero tags no next offset is read, and the chain stops.
        if (numTags == 0) {
            this.nextIfdOffset = 0;
            return null;
        }
        this.nextIfdOffset = this.input.readInt();
        imageDirectory.processEntries();
        imageDirectory.setNextIfdOffset(this.nextIfdOffset);
        return imageDirectory;
    }
    
    /**
     * read a single entry of the current ifd
     * @return the entry, or null if its count is smaller than 1
     */
    private final IfdEntry readEntry() throws IOException {
        // read the data tag ID
        int tag = this.input.readShort() & 0x0000FFFF;
        // read the data tag type
        int type = this.input.readShort() & 0x0000FFFF;
        // read the data tag count
        int count = this.input.readInt();
        // read the reference value (either an offset to the data
        // or the data itself if it fits into 4 bytes)
        int referenceValue = this.input.readInt();
        // sanity check
        if (count < 1) return null;
        // create the data container
        Vector entries = new Vector(count);
        // short-cut for single byte, short and long values
        if (count == 1 && (type == 1 || type == 3 || type == 4)) {
            // All 12 entry bytes are already consumed, so a skipped entry keeps the stream
            // aligned. In big-endian files a single value is left-justified: field 01 02 00 00
            // reads as 0x01020000, and the short is 0x0102. Little-endian values already sit in
            // the low bits. Outside the table tags, entries stay empty and the value lives only in
            // referenceValue.
            if (byteOrder == 0x4D4D002A)
                if (type == 1)
                    referenceValue = ((referenceValue >> 24) & 0xff);
                else if (type == 3)
                    referenceValue = ((referenceValue >> 16) & 0xff | ((referenceValue >> 24) & 0xff) << 8);
            // a single JPEG table offset: the table blocks below read it from the entries
            if (tag == 0x0207 || tag == 0x0208 || tag == 0x0209)
                entries.add(new Integer(referenceValue));
        }
        // comparably simple case: the data segment is not longer than 4 bytes,
        // so the referenceValue contains the data value itself
        else if (count <= 4 && (type == 1 || type == 2 || type == 7)) {
            entries = new Vector(count);
            byte[] byteEntry = new byte[count];
            // Byte i comes from bits 24-8i big-endian and bits 8i little-endian, so big-endian
            // "AB" takes shifts 24 and 16.
            for (int i = 0; i < count; i++)
                byteEntry[i] = (byte)(referenceValue >> (byteOrder == 0x4D4D002A ? 24 - i * 8 : i * 8));
            // Type 2 (ASCII) becomes a String; types 1 and 7 stay raw bytes.
            entries.add(type == 2 ? new String(byteEntry, "ISO-8859-1") : byteEntry);
        }
        else if (count == 2 && type == 3) {
            entries = new Vector(count);
            short[] shortEntry = new short[count];
            // Two shorts share the field: big-endian takes the high half first, little-endian the
            // low half.
            for (int i = 0; i < count; i++)
                shortEntry[i] = (short)(referenceValue >> (byteOrder == 0x4D4D002A ? 16 - i * 16 : i * 16));
            entries.add(shortEntry);
        }
        else if (count >= 1) {
            entries = new Vector(count);
            long currentPosition = this.input.getFilePointer();
            // make sure the reference value is not pointing somewhere strange
            if (referenceValue >= 0 && referenceValue < this.input.length()) {
                this.input.seek(referenceValue);
                switch (type) {
                    // Type codes follow TIFF: 1 BYTE, 7 UNDEFINED, 2 ASCII, 3 SHORT, 4 LONG, 5
                    // RATIONAL, 10 SRATIONAL, 12 DOUBLE. Other types leave entries empty.
                    case 1:
                    case 7:
                        byte[] byteEntry = new byte[count];
                        this.input.readFully(byteEntry);
                        entries.add(byteEntry);
                        break;
                    case 2:
                        byte[] textEntry = new byte[count];
                        this.input.readFully(textEntry);
                        entries.add(new String(textEntry, "ISO-8859-1"));
                        break;
                    case 3:
                        for (int i = 0; i < count; i++)
                            entries.addElement(new Short((short)(this.input.readShort() & 0xFFFF)));
                        break;
                    case 4:
                        for (int i = 0; i < count; i++)
                            entries.addElement(new Integer(this.input.readInt()));
                        break;
                    case 5:
                    case 10:
                        for (int i = 0; i < count; i++) {
                            int numerator = this.input.readInt();
                            int denominator = this.input.readInt();
                            entries.addElement(new Rational(numerator, denominator));
                        }
                        break;
                    case 12:
                        for (int i = 0; i < count; i++) {
                            // Each word is masked to unsigned so the shift-or does not
                            // sign-extend; big-endian puts the first word in the high 32 bits.
                            long first = this.input.readInt() & 0xFFFFFFFFL;
                            long second = this.input.readInt() & 0xFFFFFFFFL;
                            entries.addElement(new Double(Double.longBitsToDouble(byteOrder == 0x4D4D002A ? first << 32 | second : second << 32 | first)));
                        }
                        break;
                }
                // Back to the directory so the next entry reads from the right place.
                this.input.seek(currentPosition);
            }
        }
        // JPEG quantization tables: replace each offset by the 64-byte table
        if (tag == 0x0207) {
        	long currentPosition = this.input.getFilePointer();
        	for (int i = 0; i < entries.size(); i++) {
        		// Offsets are Integers from the single-value shortcut or the LONG case.
        		Integer ptr = (Integer)entries.get(i);
        		this.input.seek(ptr.longValue());
        		byte[] data = new byte[64];
        		this.input.readFully(data);
        		entries.set(i, data);
        	}
        	this.input.seek(currentPosition);
        }
        // JPEG DC/AC tables: 16 code-length bytes followed by the values they count
        if (tag == 0x0208 || tag == 0x0209) {
        	Vector newEntries = new Vector();
 			long currentPosition = this.input.getFilePointer();
        	for (int i = 0; i < entries.size(); i++) {
        		Integer ptr = (Integer)entries.get(i);
        		this.input.seek(ptr.longValue());
        		byte[] tags = new byte[16];
        		this.input.readFully(tags);
        		newEntries.add(tags);
        		int size = 0;
        		// The 16 counts add up to the number of value bytes: counts summing to 12 give a
        		// 12-byte array.
        		for (int j = 0; j < 16; j++)
        			size += (tags[j] & 0xFF);
        		tags = new byte[size];
        		this.input.readFully(tags);
        		newEntries.add(tags);
        	}
        	// Two arrays per table, counts then values, so entries hold twice as many items as
        	// there were offsets.
        	entries = newEntries;
        	this.input.seek(currentPosition);
        }
        // referenceValue is the raw field, or the extracted single byte or short in big-endian
        // files.
        IfdEntry ifdEntry = new IfdEntry(tag, type, count, referenceValue);
        ifdEntry.setValues(entries);
        return ifdEntry;
    }
}
