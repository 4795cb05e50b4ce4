package welroren.secsignersigg;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PdfFont implements PdfMarker
{
  /**
   * Default base font name if font has not a font dictionary.
   */
	private String baseFontName = "Lucida Sans";

  /**
   * The name of the font as referenced in the PDF definition.
   */
  private String fullFontName;

  /**
   * The number for the base encoding.
   */
  private int encodingType;

  /**
   * Map of glyph names for each individual index of the font.
   */
  private String[] glyphNames;

  /**
   * Map of glyph shapes from native glyph outlines for each index of the font.
   * The index is the one for the PDF document, not the one optionally mapped to the glyph ID.
   */
	private HashMap<Integer, Shape> glyphShapes = null;

  /**
   * The CID to GID map for CID keyed TrueType fonts, or null if Identity.
   * This is used by the embedded font to get the glyph ID for mapping
   * the character for the font glyph list.
   */
  private byte[] cidToGidMap;

  /**
   * Type3 font: glyph descriptions of the font
   * They key is the character name.
   */
  private HashMap<String, byte[]> charProcs;

  /**
   * The type of the font (2 = TrueType).
   */
  private int fontType = 2;

  /**
   * The reference type of the font embedded into the file stream reference.
   */
  private String fontFileKey;

  /**
   * Converter of embedded data to the G2D areas.
   * This adapter exists, if embedded data exists and can be read.
   */
  private EmbeddedFont embeddedFont;

  /**
   * Flag, if parsing of the embedded font file has failed before.
   * This is used to suppress multiple messages about a problem with more than one call.
   */
	private boolean embeddedFailed = false;

  /**
   * The content of the embedded font file, or null if there is no data.
   * It is used to display the text using the parsed data with G2D.
   */
	private byte[] fontFileData;

  /**
   * The mapping of character code to CID if the font has a CMap or Encoding definition.
   */
  private int[] codeToCid;

  /**
   * Flag if the font is defined as symbolic font by the font descriptor flags.
   */
  private boolean symbolic;

  /**
   * The default value discribing the font width in text space units.
   */
	private float defaultWidth = 1;

  /**
   * The default value for the font width, if is is unknown or undefined.
   */
	private float missingWidth = -1;

  /**
   * The ToUnicode map of the font, translating character codes in the document to Unicode.
   */
  private HandwritingFont toUnicodeMap;

  /**
   * The font dictionary of the current font definition data.
   */
	private PdfDictionary fontDict;

  /**
   * The font descriptor dictionary of the current font.
   */
	private PdfDictionary fontDescriptor;

  /**
   * The encoding dictionary of the current font.
   */
  private PdfDictionary encodingDict;

  /**
   * The font file stream of the current font if available.
   * It may be Type1, TrueType, OpenType, etc.
   */
  private PdfDictionary fontFileStream;

  /**
   * The AWT font used as fallback if the embedded data cannot be parsed by G2D.
   */
  private Font awtFont;

  /**
   * The flag is true for a PDF font, if an AWT font was used to create a glyph path for a character.
   */
  private boolean fallbackUsed;

  /**
   * The transformation matrix used to scale the font path into the range 0..1.
   * The definition follows the ISO <code>[a, b, c, d, e, f]</code>.
   */
	private float[] fontMatrix = new float[]{0.001f, 0, 0, 0.001f, 0, 0};

  /**
   * Widths of the glyphs by character code or CID, -1 if undefined.
   */
	private float[] widths;

  /**
   * Map of the core glyph areas for all encoded characters of a PDF font, or null if not created.
   * The index is that of the PDF document, not the glyph ID optionally mapped to the glyph list.
   */
	protected HashMap<Integer, Area> glyphAreas = new HashMap<Integer, Area>(256);

  /**
   * Map of the glyph areas created from the AWT fallback font.
   */
  protected HashMap<Integer, Area> fallbackAreas = new HashMap<Integer, Area>(256);

  /**
   * The global font render context.
   */
  private static FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);

  /**
   * Not to be used from external.
   * For internal use only.
   */
	PdfFont()
	{
		super();
	}

	/**
	 * Create a PDF font from the dictionary object.
	 * @param fontDict The dictionary object defining the current font.
	 */
	public PdfFont(PdfDocument document, PdfDictionary fontDict) throws ParseException
	{
		this();
		this.fontDict = fontDict;
    String fontName;
    if (fontDict.hasKey("BaseFont")) {
      fontName = fontDict.getValue("BaseFont").toString();
    } else if (fontDict.hasKey("FontName")) {
      fontName = fontDict.getValue("FontName").toString();
    } else {
      fontName = new PdfReference(fontDict.getObjectNumber()).toString();
    }
		Logger.logTrace("Parse PDF font '" + fontName + "' with object number " + fontDict.getObjectNumber());
		parseFontDictionary(document);
		// CharProcs and widths are read after the dictionary because both depend on fontType, and
		// Type3 widths also depend on the font matrix.
		loadCharProcs();
		parseWidths(document);
		// A broken ToUnicode map is only logged. The font is still usable and falls back to glyph
		// names for Unicode text.
		try {
			parseToUnicode(document);
		}
		catch (Exception ex) {
			Logger.logInfo("Cannot parse unicode map of font " + this.baseFontName + " from dictionary object " + fontDict.getObjectNumber());
			Logger.logException(ex);
		}
	}

  /**
   * Convert the PDF dictionary to a font structure.
   * This method is called in the constructor if the font is created from a dictionary.
   * The current PDF font instance will be modified here.
   * @throws ParseException if an entry of the dictionary has an unexpected type
   */
  private final void parseFontDictionary(PdfDocument document) throws ParseException
	{
		PdfDictionary fontObj;
		PdfArray dictArray;
    PdfName nameValue;

		PdfValue value = fontDict.getResolved("BaseFont");
		String fontName;
    if (value == null) {
      nameValue = (PdfName)fontDict.getValue("FontName");
      fontName = nameValue == null ? null : nameValue.getName();
    } else if (value instanceof PdfName) {
      fontName = ((PdfName)value).getName();
    } else {
      // A BaseFont value that is neither absent nor a name must be an AbstractStream, otherwise
      // the cast throws ClassCastException.
      fontName = ((AbstractStream)value).getString();
    }
    if (fontName != null) {
			this.fullFontName = fontName;
			int plusIndex = this.fullFontName.indexOf("+");
			// A subset font name has a six character tag and '+', so "ABCDEF+Arial" gives "Arial".
			// A '+' at any other position keeps the full name.
			if (plusIndex == 6) {
				this.baseFontName = this.fullFontName.substring(plusIndex + 1);
			}
			else {
				this.baseFontName = this.fullFontName;
			}
		}
		else {
			// Without BaseFont and FontName the Name entry is used. If that is missing too,
			// String.valueOf gives the text "null".
			value = fontDict.getValue("Name");
			this.baseFontName =  String.valueOf(value);
		}

		// Default is StandardEncoding
		this.encodingType = 1;

    // Get the encoding dictionary from the Encoding entry
    value = fontDict.getResolved("Encoding");
    if (value != null) {
      if (value instanceof PdfName) {
        nameValue = (PdfName)value;
        this.encodingDict = new PdfDictionary(document);
        this.encodingDict.put("Name", nameValue);
        String encName = nameValue.getName();
        if (encName != null) {
          if (encName.equals("WinAnsiEncoding")) {
            this.encodingType = 2;
          } else if (encName.equals("MacRomanEncoding")) {
            this.encodingType = 0;
          } else if (encName.startsWith("Identity")) {
            this.encodingType = 7;
          }
        }
      } else if (value instanceof PdfDictionary) {
        this.encodingDict = (PdfDictionary)value;
        PdfValue encTypeObj = this.encodingDict.getValue("BaseEncoding");
        if (encTypeObj != null && encTypeObj instanceof PdfName) {
          String encName = ((PdfName)encTypeObj).getName();
          if (encName.equals("WinAnsiEncoding")) {
            this.encodingType = 2;
          } else if (encName.equals("MacRomanEncoding")) {
            this.encodingType = 0;
          } else if (encName.startsWith("Identity")) {
            this.encodingType = 7;
          }
        }
      }
    }
    // If there is no Encoding entry, then verify the CIDToGIDMap
    PdfValue cidEntry;
    // CIDToGIDMap is read here from the top level font dictionary. When its value is Identity and
    // no Encoding exists, an Identity-H encoding is created, so isIdentityEncoding() returns true.
    if (this.encodingDict == null) {
      cidEntry = fontDict.getResolved("CIDToGIDMap");
      if (cidEntry instanceof PdfName && cidEntry.isNamed("Identity")) {
        Logger.logWarning("Font " + getBaseFontName() + " does not contain an Encoding entry. Assuming 'Identity-H' by CIDToGIDMap value.");
        this.encodingDict = new PdfDictionary(document);
        this.encodingDict.put("Name", new PdfName("/Identity-H"));
        this.encodingType = 7;
      }
    } else {
      // Differences are read before the CMap check. Both may apply to the same encoding
      // dictionary.
      if (this.encodingDict.getValue("Differences") != null) {
        parseDifferences(document);
      }
      PdfValue typeValue = this.encodingDict.getResolved("Type");
      if (typeValue != null && typeValue.isNamed("CMap")) {
        parseCMap(this.encodingDict.decodeStream());
        this.encodingType = 7;
      }
      cidEntry = this.encodingDict.getResolved("CIDSystemInfo");
      if (cidEntry != null && cidEntry instanceof PdfDictionary) {
        // The CIDSystemInfo dictionary is not evaluated
      }
    }

		// The top level dictionary is checked for CID subtypes first. Descendant fonts parsed
		// below overwrite fontType and cidToGidMap.
		parseDescendantFont(fontDict);
    fontObj = fontDict;
		// A FontDescriptor on the top level dictionary wins. Descendants are searched only without
		// one, and then fontObj and the descriptor come from the last descendant that has them.
		value = fontDict.getResolved("FontDescriptor");
		if (value != null) {
			if (!(value instanceof PdfDictionary)) {
				throw new ParseException("Unknown object for FontDescriptor: " + value.getClass().getName(), 0);
			}
			this.fontDescriptor = (PdfDictionary)value;
		}
		else {
			value = fontDict.getResolved("DescendantFonts");
			if (value != null) {
				if (!(value instanceof PdfArray)) {
					throw new ParseException("Unknown object for DescendantFonts: " + value.getClass().getName(), 0);
				}
				dictArray = (PdfArray)value;
				for (int i = 0; i < dictArray.size(); i++) {
					value = dictArray.get(i);
          if (value instanceof PdfReference) {
            value = document.getObject(((PdfReference)value).getObjectNumber());
          }
          if (value instanceof PdfDictionary) {
						fontObj = (PdfDictionary)value;
						parseDescendantFont(fontObj);
            value = fontObj.getResolved("FontDescriptor");
						if (value != null) {
							if (!(value instanceof PdfDictionary)) {
								throw new ParseException("Unknown object for FontDescriptor: " + value.getClass().getName(), 0);
							}
							this.fontDescriptor = (PdfDictionary)value;
						}
					}
				}
			}
		}

    // Get a system font, always one, even if no descriptor exists.
    this.awtFont = FontHelper.createFont(this.baseFontName, 1);

		// Parse the additional information as style etc.
		if (this.fontDescriptor != null) {

			// Take the characteristic definition of the font descriptor, if existing
			value = this.fontDescriptor.getValue("Flags");
			if (value != null && value instanceof PdfNumber) {
				int flags = ((PdfNumber)value).intValue();

        // The flag value 4 marks a symbolic font
        this.symbolic = false;
        // Flag bit 3 (value 4) marks a symbolic font in the PDF font descriptor.
        if ((flags & 4) == 4) {
					this.symbolic = true;
				}
			}
			// The CIDSet stream is looked up, but not evaluated
			cidEntry = this.fontDescriptor.getResolved("CIDSet");
			if (cidEntry != null && cidEntry instanceof PdfDictionary) {
				PdfDictionary stream = (PdfDictionary)cidEntry;
			}
      PdfNumber italicAngle = (PdfNumber)this.fontDescriptor.getValue("ItalicAngle");
      // Only a negative ItalicAngle makes the fallback font italic.
      if (italicAngle != null && italicAngle.intValue() < 0) {
        applyStyle(Font.ITALIC);
      }
      // Bold: Value from 0 (thin) to 1000 (heavy) for bold and normal versions in various fonts
      PdfNumber fontWeight = (PdfNumber)this.fontDescriptor.getValue("FontWeight");
      // A FontWeight of 500 or more makes the fallback font bold.
      if (fontWeight != null && fontWeight.intValue() >= 500) {
        applyStyle(Font.BOLD);
      }
			// Get the subtype of the current font
			PdfName ftype = (PdfName)fontObj.getValue("Subtype");
			// The subtype of fontObj replaces the type set by parseDescendantFont. An unknown
			// subtype throws ParseException.
			this.fontType = fontTypeFromName(ftype);
			// Types 4 and 7 force the Identity encoding, whatever the Encoding entry named.
			if (this.fontType == 4 || this.fontType == 7) {
        // CIDFontType0 and CIDFontType0C fonts use the Identity encoding
				this.encodingType = 7;
			}

      // Determine the key of the embedded font file
			if (this.fontDescriptor.getValue("FontFile") != null) {
				this.fontFileKey = "FontFile";
			}
			else if (this.fontDescriptor.getValue("FontFile2") != null) {
				this.fontFileKey = "FontFile2";
			}
			else if (this.fontDescriptor.getValue("FontFile3") != null) {
				this.fontFileKey = "FontFile3";
			}

      // MissingWidth
			value = this.fontDescriptor.getValue("MissingWidth");
      if (value != null && value instanceof PdfNumber) {
        this.missingWidth = ((PdfNumber)value).intValue();
      }

      // Read the font stream of a Type1, Type1C, TrueType or OpenType font file.
      if (this.fontFileKey != null) {
        value = this.fontDescriptor.getResolved(this.fontFileKey);
        if (value != null) {
          if (!(value instanceof PdfDictionary)) {
            throw new ParseException("Unknown object for " + this.fontFileKey + ": " + value.getClass().getName(), 0);
          }
          this.fontFileStream = (PdfDictionary)value;
        }
      }
      if (this.fontFileStream != null) {
        // The Subtype entry of the font file stream overrides the type of the font.
        value = this.fontFileStream.getValue("Subtype");
        // For FontFile3 the stream Subtype, such as Type1C or OpenType, decides how the data is
        // parsed. An unknown value throws.
        if (value != null && value instanceof PdfName) {
          this.fontType = fontTypeFromName((PdfName)value);
        }
        // Font data is read decoded
        try {
          // On a decode failure fontFileData stays null, so no embedded font is built and glyphs
          // come from the AWT font.
          this.fontFileData = this.fontFileStream.decodeStream();
        }
        catch (Exception ex) {
          Logger.logError("PDF embedded font could not be read: " + ex.getMessage());
          Logger.logException(ex);
        }
      }
    } else {
      // Without a descriptor the type comes from detectFontType. FontMatrix is read only in this
      // branch, so fonts with a descriptor keep the 0.001 scale.
      this.fontType = detectFontType();
      // Get the font matrix, if defined
      value = this.fontDict.getResolved("FontMatrix");
      if (value != null) {
        if (!(value instanceof PdfArray)) {
          throw new ParseException("Unknown object for Widths: " + value.getClass().getName(), 0);
        }
        this.fontMatrix = ((PdfArray)value).toFloatArray();
      }
    }
	}

  /**
   * Parse the CMap object from the stream which is unencoded.
   */
  private final void parseCMap(byte[] map)
  {
    // Covers every 16 bit code. Codes no range or char entry mentions stay mapped to CID 0.
    this.codeToCid = new int[65536];
    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(map)));

    boolean bCidRange = false;
    boolean bBracket = false;
    boolean bCid = false;
    int bStart;
    int bEnd;
    int startCounter = -1;

    while (true) {
      String input = null;
      try {
        input = reader.readLine();
      } catch (Exception ex) {
        // A read error ends the parsing below
      }
      if (input == null) {
        break;
      }
      // Reset all action flags
      if ((input.indexOf("endcodespacerange") > -1) || (input.indexOf("endcidrange") > -1) || (input.indexOf("endcidchar") > -1)) {
        bCidRange = false;
        bBracket = false;
        bCid = false;
      }

      if (bCidRange || bCid) {
        int nDefCode;
        StringTokenizer st = new StringTokenizer(input, " <>[]");

        // CID char definition?
        if (bCid) {
          // A cidchar line such as "<0041> 36" has a hex code and a decimal CID. Lines without
          // exactly two tokens are skipped.
          if (st.countTokens() == 2) {
            bStart = Integer.parseInt(st.nextToken(), 16);
            bEnd = Integer.parseInt(st.nextToken());
            if (bStart >= 0 && bStart < this.codeToCid.length) {
              this.codeToCid[bStart] = bEnd;
            }
          }
        }

        // Check if definition of array is used
        else {
          bBracket = false;
          if (input.indexOf('[') != -1) {
            bBracket = true;
          }

          // A cidrange line such as "<0020> <007E> 1" maps codes 0x20..0x7E to CIDs 1..95. In the
          // bracket form the CIDs are read one hex token per code instead. Codes past 0xFFFF are
          // dropped by the loop bound.
          bStart = Integer.parseInt(st.nextToken(), 16);
          bEnd = Integer.parseInt(st.nextToken(), 16);
          nDefCode = Integer.parseInt(st.nextToken(), 10);
          if (bStart == bEnd) {
            if (bStart >= 0 && bStart < this.codeToCid.length) {
              this.codeToCid[bStart] = nDefCode;
            }
          }
          else if (bStart >= 0) {
            startCounter = 0;
            for (int i = bStart; i < bEnd + 1 && i < this.codeToCid.length; i++) {
              if (bBracket) {
                nDefCode = Integer.parseInt(st.nextToken(), 16);
                this.codeToCid[i] = nDefCode;
              }
              else {
                this.codeToCid[i] = nDefCode + startCounter;
                startCounter++;
              }
            }
          }
        }
      }

      if (input.indexOf("begincidrange") > -1) {
        bCidRange = true;
      }
      else if (input.indexOf("begincodespacerange") > -1) {
        // Only the bracket flag is set here, so codespace range lines are never parsed as entries,
        // because neither bCidRange nor bCid is true.
        bBracket = true;
      }
      else if (input.indexOf("begincidchar") > -1) {
        bCid = true;
      }
    }
  }

	/**
	 * Parse the values of the possible child font object related to the current font.
   * This function parses the definitions of CID keyed fonts.
	 * @param fontObj The font subtype dictionary to parse.
	 * @throws ParseException
	 */
	private final void parseDescendantFont(PdfDictionary fontObj) throws ParseException
	{
		PdfName subType;

		subType = (PdfName)fontObj.getValue("Subtype");
		if (subType != null) {
			if (subType.isNamed("CIDFontType0")) {
				this.fontType = 4;
			}
			else if (subType.isNamed("CIDFontType2")) {
				this.fontType = 5;
				PdfValue value = fontObj.getResolved("CIDToGIDMap");
        // Either a stream with map content or the Identity name value
				if (value != null) {
					if (value instanceof PdfName) {
						String name = ((PdfName)value).getName();
						if (!"Identity".equals(name)) {
							// Any name other than Identity is rejected. Any other value must be a
							// stream dictionary.
							throw new ParseException("Name value of CIDToGIDMap is " + name, 0);
						}
					}
					else {
            this.cidToGidMap = ((PdfDictionary)value).decodeStream();
          }
        }
      }
    }
  }

  /**
   * Find out the type of the current font based on the PDF subtype entry of the font dictionary.
   * @param type The subtype name found in the PDF font dictionary.
   * @return The font type number defined by this class.
   * @throws java.text.ParseException if the type is unknown
   */
	private final int fontTypeFromName(PdfName type) throws ParseException
  {
    int fontType = 0;
    if (type.isNamed("TrueType")) {
			fontType = 2;
		}
		else if (type.isNamed("Type0")) {
			fontType = 0;
		}
		else if (type.isNamed("Type1")) {
			fontType = 1;
		}
		else if (type.isNamed("MMType1")) {
			// MMType1 is handled like Type1, and Type4 like Type3.
			fontType = 1;
		}
    else if (type.isNamed("Type1C")) {
      fontType = 6;
    }
    else if (type.isNamed("Type3")) {
      fontType = 3;
    }
    else if (type.isNamed("Type4")) {
      fontType = 3;
    }
    else if (type.isNamed("CIDFontType0")) {
			fontType = 4;
		}
		else if (type.isNamed("CIDFontType0C")) {
			fontType = 7;
		}
		else if (type.isNamed("CIDFontType2")) {
			fontType = 5;
    }
    else if (type.isNamed("OpenType")) {
      fontType = 8;
    }
    else {
			throw new ParseException("unknown type of font: " + type, 0);
    }
    return fontType;
  }
  
  /**
   * Convert a font type number into a readable name.
   * @param fontType One of the font type definitions as add-on to the current PDF font.
   * @return The string describing the type or <code>"Unknown Font: " + fontType</code>.
   */
  public static String fontTypeName(int fontType)
  {
    if (fontType == 2) {
      return "TrueType";
    } else if (fontType == 0) {
      return "Type0";
    } else if (fontType == 1) {
      return "Type1";
    } else if (fontType == 6) {
      return "Type1C";
    } else if (fontType == 3) {
      return "Type3";
    } else if (fontType == 4) {
      return "CIDFontType0";
    } else if (fontType == 7) {
      return "CIDFontType0C";
    } else if (fontType == 5) {
      return "CIDFontType2";
    } else if (fontType == 8) {
      return "OpenType";
    }

    return "Unknown Font: " + fontType;
  }

  /**
   * Verify, if the given font type can be embedded into the PDF file.
   * @param fontType The font type number.
   * @return True if an embedded font data file may be inserted, otherwise false.
   */
  public static boolean isFontFileType(int fontType)
  {
    // CIDFontType0, Type3, Type0 and OpenType are not counted as font file types.
    return fontType == 1
        || fontType == 6
        || fontType == 2
        || fontType == 7
        || fontType == 5;
  }

  /**
   * Parse the differences based on the Encoding definition value of the font dictionary
   * and update the current entry.
   * This method is called internally only.
   */
  private final void parseDifferences(PdfDocument document) throws ParseException
  {
    PdfValue differences = this.encodingDict.getValue("Differences");
    if (differences instanceof PdfReference) {
      differences = document.getObject(((PdfReference)differences).getObjectNumber());
    }
    if (differences instanceof PdfArray) {
      PdfArray differencesArray = (PdfArray)differences;
      this.glyphNames = new String[256];
      int c = 0;
      // A number sets the next code and each name takes the following one. [32 /space /exclam 65
      // /A] gives 32 space, 33 exclam and 65 A. Codes outside 0..255 are skipped, but the counter
      // still advances.
      for (int i = 0; i < differencesArray.size(); i++) {
        PdfValue value = differencesArray.get(i);
        if (value instanceof PdfNumber) {
          c = ((PdfNumber)value).intValue();
        }
        else if (value instanceof PdfName) {
          if (c >= 0 && c < this.glyphNames.length) {
            this.glyphNames[c] = ((PdfName)value).getName();
          }
          c++;
        }
      }
    }
  }

  /**
   * Parse the defined character procedures at the charProcs value of the font dictionary.
   * This is done for type 3 fonts only, which contain streamed graphical definitions
   * for the embedded font glyphs.
   */
  private final void loadCharProcs() throws ParseException
  {
    if (this.fontType != 3) {
      return;
    }
    // Font file described by a content stream (Type3)
    PdfValue value = this.fontDict.getResolved("CharProcs");
    if (value != null) {
      PdfDictionary charProcs = (PdfDictionary)value;
      this.charProcs = new HashMap<String, byte[]>();

      for (Iterator iterator = charProcs.keyIterator(); iterator.hasNext();) {
        String name = (String)iterator.next();
        value = charProcs.getResolved(name);
        // Every CharProcs entry must resolve to a stream dictionary, or the cast throws.
        this.charProcs.put(name, ((PdfDictionary)value).decodeStream());
      }
    }
  }

  /**
   * Parse the widths of the characters used in the font based on the given PDF document
   * and store them into the current font.
	 */
	private void parseWidths(PdfDocument document) throws ParseException 
  {
	  int startChar = 1;
	  PdfInteger firstChar = (PdfInteger)fontDict.getValue("FirstChar");
    if (firstChar != null) {
      startChar = firstChar.intValue();
    }
		int lastChar = 1;
    PdfInteger endChar = (PdfInteger)fontDict.getValue("LastChar");
    if (endChar != null) {
      // LastChar is made exclusive: FirstChar 32 and LastChar 126 fill codes 32..126 from 95
      // entries. If both are missing, start 1 and end 1 make the loop run zero times, and all
      // widths stay -1.
      lastChar = endChar.intValue() + 1;
    }
    PdfArray dictArray = null;
    PdfValue value = this.fontDict.getResolved("Widths");
    if (value != null) {
      if (!(value instanceof PdfArray)) {
        throw new ParseException("Unknown object for Widths: " + value.getClass().getName(), 0);
      }
      dictArray = (PdfArray)value;
    }
		if (dictArray != null) {
			// Simple fonts index widths by the one byte code. Codes outside 0..255 are skipped,
			// and entries without a width stay -1.
			this.widths =  new float[256];
			Arrays.fill(this.widths, -1);
			// With the default matrix 0.001, f is 1000. Type3 widths are divided by f and other
			// widths are multiplied by fontMatrix[0], so a width of 500 becomes 0.5 either way.
			// Type3 uses the absolute value, so a negative matrix scale still gives a positive
			// width.
			float f = Math.abs(1 / fontMatrix[0]);
			int j = 0;
			for (int idx = 0, i = startChar; i < lastChar && idx < dictArray.size(); i++, idx++) {
				float width = (float)((PdfNumber)dictArray.get(idx)).doubleValue();
				j = i;
				if (j < 0 || j >= this.widths.length) {
					continue;
				}
				if (this.fontType == 3) {
					width = width / f;
				} else {
					width = width * this.fontMatrix[0];
				}
				this.widths[j] = width;
			}
		} else {
			this.widths =  new float[65536];
			Arrays.fill(this.widths, -1);
			// use DescendantFonts and W
			PdfValue descendantFonts = fontDict.getResolved("DescendantFonts");
			if (descendantFonts != null) {
				if (!(descendantFonts instanceof PdfArray)) {
          throw new ParseException("wrong type of DescendantFonts: " + descendantFonts.getClass().getName(), 1);
        }
        // Only the first entry of DescendantFonts is used
        value = ((PdfArray)descendantFonts).get(0);
        if (value instanceof PdfReference) {
          value = document.getObject(((PdfReference)value).getObjectNumber());
        }
				if (!(value instanceof PdfDictionary)) {
          throw new ParseException("wrong type of CID dictionary: " + value.getClass().getName(), 1);
        }
        PdfDictionary fontDict = (PdfDictionary)value;
        value = fontDict.getResolved("DW");
        if (null != value) {
          // DW is in thousandths of text space, so DW 1000 gives a default width of 1.0. Without
          // DW the default stays 1.
          defaultWidth = ((PdfInteger)value).intValue() / 1_000f;
        }
        value = fontDict.getResolved("W");
				if (value != null) {
					if (!(value instanceof PdfArray)) {
            throw new ParseException("wrong type of W in CID dictionary: " + value.getClass().getName(), 1);
          }
          dictArray = (PdfArray)value;
          int i = 0;
          // Entries are either "first last width" or "first [width ...]"
          while (i < dictArray.size()) {
            int first = ((PdfInteger)dictArray.get(i++)).intValue();
            PdfValue next = dictArray.get(i++);
            if (next instanceof PdfInteger) {
              int last = ((PdfInteger)next).intValue();
              float width = (float)(((PdfNumber)dictArray.get(i++)).doubleValue() / 1000.0);
              for (int c = Math.max(first, 0); c <= last && c < widths.length; c++) {
                widths[c] = width;
              }
              continue;
            }
            PdfArray array = (PdfArray)next;
            for (int c = 0; c < array.size(); c++) {
              PdfNumber number = (PdfNumber)array.get(c);
              int idx = first + c;
              if (idx >= 0 && idx < widths.length) {
                widths[idx] = (float)(number.doubleValue() / 1000.0);
              }
            }
          }
        }
			}
		}
	}

	/**
	 * Parse the ToUnicode map referenced by the font dictionary.
	 * @param document The document to resolve the referenced stream.
	 * @throws ParseException 
	 */
  private final void parseToUnicode(PdfDocument document) throws ParseException
	{
		PdfValue value = fontDict.getValue("ToUnicode");
		if (null == value) {
			return;
		}
		if (!(value instanceof PdfReference)) {
			Logger.logWarning("ToUnicode entry of font ignored, since it is no obj ref.");
			return;
		}
		PdfDictionary obj = (PdfDictionary)document.getObject(((PdfReference)value).getObjectNumber());
    byte[] bytes;
    try {
      bytes = obj.decodeStream();
    }
    catch (Exception ex) {
      Logger.logWarning("ToUnicode entry of font ignored, since it cannot be decoded: " + ex.getMessage());
      return;
    }
    this.toUnicodeMap = new HandwritingFont(bytes);
  }

  /**
   * Embedded font data exists and can be parsed and used for the current font.
   * @return True if and FontFile may be used to create the glyphs, otherwise false.
   */
  public boolean hasEmbeddedFont()
  {
    return getEmbeddedFont() != null;
  }

  /**
   * Verify, if a CMap was parsed for the font.
   * @return True if a mapping of character codes to CIDs exists, otherwise false.
   */
  public boolean hasCMap()
  {
    return codeToCid != null;
  }

  /**
   * Verify, if the font has a ToUnicode map.
   * @return True if a ToUnicode map exists, otherwise false.
   */
  public boolean hasToUnicodeMap()
	{
		return this.toUnicodeMap != null;
	}

	/**
   * Get the converter of the embedded data to an AWT font.
   * Embedded data exist, it can be parsed and used for creating glyphs for the current font.
   * @return The adapter class with methods to write the text to the Graphics2D, or null, if not existing.
	 */
  private final EmbeddedFont getEmbeddedFont()
  {
    // The embedded font is parsed lazily on first use. embeddedFailed stops repeated parsing and
    // repeated error logs after one failure.
    if (embeddedFont == null && fontFileData != null && !embeddedFailed)  {
      Logger.logTrace("Read embedded definition for: " + getBaseFontName() + " in " + fontFileKey + " of type " + fontTypeName(fontType) + " of font obj " + fontDict.getObjectNumber());
      // An Encoding or BaseEncoding entry overrides the internal encoding of the embedded font.
      boolean overrideEncoding = fontDict.getValue("Encoding") != null || fontDict.getValue("BaseEncoding") != null;
      try {
        embeddedFont = EmbeddedFont.create(this, fontType, overrideEncoding, encodingType, symbolic, fontFileKey, fontFileData);
      }
      catch (Exception ex) {
        Logger.logError("Could not parse embedded font file of type " + fontTypeName(fontType) + ": " + ex.getMessage());
        Logger.logException(ex);
        embeddedFailed = true;
      }
    }
    return embeddedFont;
  }

  /**
   * Get the type of the current font.
   * The returned value indicates, which PDF definition is used to define the current font.
   * @return The font type number.
   */
  public int getFontType()
	{
		return this.fontType;
	}

	/**
	 * Get the name of the font as defined when it was created.
	 * @return The name of the font maybe reduced, if the font was a subset.
	 */
  public String getBaseFontName()
	{
		return this.baseFontName;
	}

  /**
   * Get the full name of the font when it was defined.
   * @return The name of the font as defined by the PDF dictionary entries.
   */
  public String getFullFontName()
  {
    return this.fullFontName;
  }

  /**
   * Get a value from the dictionary of the embedded font file stream.
   * @param key The key of the requested entry.
   * @return The value, or null if there is no font file stream or entry.
   */
  public PdfValue getFontFileValue(String key)
  {
    if (this.fontFileStream == null)
      return null;
    return this.fontFileStream.getValue(key);
  }

	private final int detectFontType()
  {
    int f = this.fontType;
    PdfName st = (PdfName)this.fontDict.getValue("Subtype");
    if (st == null) {
      return f;
    }
    // Only these three subtypes change the type. Others keep the current type, which is 2 by
    // default.
    if (st.isNamed("CIDFontType0")) {
      return 4;
    } else if (st.isNamed("Type0")) {
      return 0;
    } else if (st.isNamed("Type3")) {
      return 3;
    }
    return f;
	}

  /**
   * Get the string representation of this font.
   * @return The string representation of this font.
   */
  @Override
  public String toString()
  {
    return baseFontName + " (type=" + fontTypeName(getFontType()) + " emb=" + hasEmbeddedFont() + ')';
  }

  /**
   * Get the code value of the encoding of this font definition.
   *
   * @return The internal code of the current font encoding.
   */
	public int getEncodingType()
	{
		return this.encodingType;
	}

  /**
   * Set the transformation matrix, which is used to scale the paths of the glyphs
   * into the range of 0..1 for using them with G2D.
   * @param fontMatrix The AWT affine transformation matrix.
	 */
  public void setFontMatrix(double[] fontMatrix)
	{
		// Arrays whose length differs from the current matrix, 6 by default, are ignored without
		// notice.
		if (fontMatrix == null || fontMatrix.length != this.fontMatrix.length) {
			return;
		}
		int len = Math.min(fontMatrix.length, 6);
		for (int i = 0; i < len; i++) {
			this.fontMatrix[i] = (float)fontMatrix[i];
		}
	}

  /**
   * Get the transformation matrix, which is used for scaling the paths of the glyphs
   * into the range of 0..1 for using them with G2D.
   * @param idx the array index giving the factor to be returned, 0..5.
   * @return The requested transformation matrix value.
	 */
  public float getFontMatrixValue(int idx)
	{
		// idx must be within the matrix, usually 0..5, or an ArrayIndexOutOfBoundsException is
		// thrown.
		return this.fontMatrix[idx];
	}

  /**
   * Verify, if the font is handled as CID keyed font.
   * @return The value of the embedded font if existing, otherwise true for the CID font types.
   */
  public boolean isCidFont()
  {
    // When embedded data exists, this may parse it, and the embedded font then decides.
    if (getEmbeddedFont() != null) {
      return getEmbeddedFont().isCidKeyed();
    }
    return this.fontType == 4
        || this.fontType == 7
        || this.fontType == 5;
	}

  /**
   * Verify if the used font is an indexed encoded font.
   * @return True if the current font is indexed encoded, otherwise false.
   */
  public boolean isIdentityEncoding()
  {
    return this.encodingType == 7;
	}

  /**
   * Verify, if this is a standard system font with known widths for all relevant character codes.
   * @return True for a standard system font, otherwise false.
   */
  public boolean isStandardFont()
  {
    return FontHelper.isStandardFontName(this.baseFontName);
  }

  /**
   * Create a outline shape area for the given character.
   * If an embedded font is available, then the area of the glyph is derived from the embedded data.
   * Otherwise, it is created from the system defined font.
   * No file or parameter is checked by this function.
   * @param code The character code.
   * @return The shape area representing the current character as native Java AWT area (G2D shape area).
   */
  public Area getGlyphArea(int code, float scaling)
  {
    // Normal cached or converted glyph?
    fallbackUsed = false;
    // Cache lookups are keyed by the PDF code, not the glyph ID. Embedded glyphs are checked
    // before fallback glyphs. fallbackUsed describes only the latest call.
    Area area = glyphAreas.get(code);
    if (area != null) {
      return area;
    }
    area = fallbackAreas.get(code);
    if (area != null) {
      fallbackUsed = true;
      return area;
    }

    // The glyph name is looked up by glyph ID, while the Unicode text below uses the PDF code.
    int ogi = toGlyphId(code);  // ogi = optional glyph ID, depending on the index mapping to the glyph area
    String name = getGlyphName(ogi);

    String text = getUnicodeText(code);
    EmbeddedFont font = getEmbeddedFont();
    if (font != null) {
      try {
        area = font.getGlyphOutline(ogi, text, name, hasCustomEncoding());
        if (area != null) {
          glyphAreas.put(code, area);
          return area;
        }
      } catch (Exception ex) {
        Logger.logException(ex);
        Logger.logError("Error creating glyph for: " + font.getFontFileKey() + " type " + fontTypeName(font.getType()) + " for character '" + text + '\'');
      }
    }
    // Reached only when an embedded font exists but gave no outline. ASCII and codes from 0xF000
    // are drawn as a space instead of a system glyph. Other characters still use the AWT font.
    if (font != null && !text.equals(" ")) {
      Logger.logTrace("Could not create glyph area from embedded " + fontTypeName(font.getType()) + " font with " + font.getFontFileKey() + " for character " +
          "'" + text + "' with glyph ID '" + ogi + "'. Use space instead.");
      // Replace ASCII and private use characters by a space
      char c = text.charAt(0);
      if (c <= 0x7F || c >= 0xF000) {
        text = " ";
      }
    }
    fallbackUsed = true;
    GlyphVector gv = awtFont.createGlyphVector(fontRenderContext, text);
    if (gv != null) {
      Shape shape = gv.getOutline();
      area = new Area(shape);
      // An outline that starts left of the origin is shifted right, so -0.8 is moved by 0.8 and
      // the area starts at x = 0.
      double left = shape.getBounds2D().getX();
      if (left < 0) {
        area.transform(AffineTransform.getTranslateInstance(-left, 0));
      }
      // Fallback areas are cached too, even when they are only a space.
      fallbackAreas.put(code, area);
      return area;
    }
    // Return empty area, if the result is null
    return new Area();
  }

  /**
   * Verify, if the font is declared to be symbolic.
   * @return True if this is a symbol font, otherwise false.
   */
  public boolean isSymbolic()
  {
    int flags = getFontFlags();
    // Reads the Flags entry each call, independent of the symbolic field set while parsing.
    return (flags & 4) == 4;
  }

  /**
   * Verify, if the font uses custom encoding.
   * This method checks the glyph names.
   * @return True if the font has custom encoding, otherwise false.
   */
  public boolean hasCustomEncoding()
  {
    return glyphNames != null;
  }

  /**
   * Get the font flags from the font descriptor if existing.
   * @return The value of the flags or 0 if not existing.
   */
  private final int getFontFlags()
  {
    int flags = 0;
    PdfDictionary desc = this.getFontDescriptor();
    if (desc != null) {
      PdfInteger i = (PdfInteger)desc.getValue("Flags");
      if (i != null) {
        flags = i.intValue();
      }
    }
    return flags;
  }

  /**
   * Get the font dictionary for the font.
   * @return The Type, Subtype, Name, ... entire dictionary of the font definition.
   */
  final PdfDictionary getFontDict()
	{
		return this.fontDict;
	}

  /**
   * Get the encoding dictionary calculated from the font definition.
   * @return The encoding dictionary of the font, or null if none exists.
   */
  final PdfDictionary getEncodingDict()
  {
    return encodingDict;
  }

  /**
   * Return the font descriptor dictionary of the current font, if this exists.
   * @return The font descriptor, or null, if it does not exist.
   */
  public PdfDictionary getFontDescriptor()
  {
	  return fontDescriptor;
  }

  /**
   * Get the width of the glyph for the given character code.
   * @param code The character index/cid to get the width for.
   * @return The width in text space units.
   */
	public float getWidth(int code)
	{
		float f = -1;

    // Widths of CID keyed fonts are indexed by CID, so the code is first mapped through the CMap.
    // A negative CID falls back to the raw code.
    int idx = mapCode(code);
    if (idx < 0) {
      idx = code;
    }
    if (widths != null && idx >= 0 && idx < widths.length)
      f = widths[idx];
    // A width of -1 or 0 counts as unknown. CID fonts then take the DW default. Simple fonts try
    // the standard font table, then MissingWidth scaled by the matrix (250 gives 0.25), and
    // finally the fixed guess 0.45.
    if (f == -1 || f == 0) {
			// Use default width, if existing
			if (isCidFont()) {
				f = defaultWidth;
			} 
			else {
        // Get the data for the standard fonts
        f = FontHelper.getStandardWidth(this.baseFontName, getFontStyle(), code);
        if (widths != null && idx >= 0 && idx < widths.length) {
          // The looked up width is stored back even when it is -1, so the next call for this code
          // takes the same path.
          widths[idx] = f;
        }
        if (f == -1) {
          if (missingWidth != -1) {
  					f = missingWidth * fontMatrix[0];
            if (widths != null && idx >= 0 && idx < widths.length) {
              widths[idx] = f;
            }
          } else {
            f = 0.45f;
          }
				}
      }
    }
    return f;
  }

  // Converts a character code (i.e. the index) to a glyph id.
  private final int toGlyphId(int code)
  {
    int ogi;  // ogi = optional glyph ID, depending on the index mapping to the glyph area
    if (null != this.cidToGidMap) {
      // The map needs bytes 2*code and 2*code+1, so a 20 byte map covers CIDs 0 to 9 only. Larger
      // codes log a warning and return -1 instead of reading past the array.
      if (2 * code + 1 >= cidToGidMap.length) {
        Logger.logWarning("CID " + code + " is too large for cidToGidMap of " + cidToGidMap.length + " bytes.");
        return -1;
      } else {
        // Each CID takes two bytes, high byte first: CID 3 reads bytes 6 and 7, and bytes 0x01,
        // 0x02 give glyph ID 258. The masks with 0xFF are needed because Java bytes are signed, so
        // a byte of 0x80 or more would otherwise spread sign bits into the result.
        ogi = (this.cidToGidMap[2 * code] & 0xFF) << 8 | this.cidToGidMap[2 * code + 1] & 0xFF;
      }
    } else if (this.codeToCid != null && code >= 0 && code < this.codeToCid.length) {
      ogi = this.codeToCid[code];
    } else {
      ogi = code;
    }
    return ogi;
  }

  public int mapCode(int code)
  {
    if (codeToCid != null && code >= 0 && code < codeToCid.length) {
      return codeToCid[code];
    }
    return code;
  }

  /**
   * Convert the leading character code of a string to Unicode according the code definition defined in the font.
   * If no mapping could be found, then the character itself will be returned as string.
   * @param code The character index/cid to calculate the Unicode value for.
   * @return The Unicode string for the specified character, or the character itself.
   */
	public String getUnicodeText(int code)
	{
    String s = null;

    // Only CID keyed fonts consult the ToUnicode map. Simple fonts go by glyph name alone.
    if (isCidFont()) {
      s = lookupToUnicode(code);
      if (s != null) {
        return s;
      }
      if (glyphNames != null && code >= 0 && code < glyphNames.length && glyphNames[code] != null) {
        s = FontHelper.unicodeFromGlyphName(glyphNames[code]);
        if (s != null) {
          return s;
        }
      }
      // The CID value itself is used as the character. The char cast keeps only the low 16 bits.
      if (codeToCid != null && code >= 0 && code < codeToCid.length) {  // Identity-H
        return String.valueOf((char)codeToCid[code]);
      }
    } else {
      String name = getGlyphName(code);
      if (name != null) {
        s = FontHelper.unicodeFromGlyphName(name);
        if (s != null) {
          return s;
        }
      }
    }
    // A fallback code mapping, which provides a character value directly from the byte index.
    if (code < 32) {
      return " ";
    } else {
      return String.valueOf((char)code);
    }
  }

  /**
   * Get the Type3 glyph procedure for the character code.
   * @param code The character code.
   * @return The content of the glyph procedure, or null if not existing.
   */
  public byte[] getCharProc(int code)
  {
    byte[] content = null;
    // Type3 glyph procedures are found by the Differences name for the code. Codes without a name
    // give null.
    if (glyphNames != null && code >= 0 && code < glyphNames.length) {
      String key = glyphNames[code];
      if (charProcs != null) {
        content = charProcs.get(key);
      }
    }
    return content;
  }

  /**
   * Verify, if the font contains custom Type3 glyph definitions.
   * @return True if the font is a Type3 font with glyph definitions, otherwise false.
   */
  public boolean hasCharProcs()
  {
    return charProcs != null;
  }

  /**
   * Get the glyph name from the character index code.
   * @param index The character code as defined by the current PDF file, maybe mapped to the glyph ID.
   * @return The name of the glyph at the given character index.
   */
  public final String getGlyphName(int index)
  {
    String name = null;
    if (glyphNames != null && index >= 0 && index < glyphNames.length) {
      name = glyphNames[index];
      if (name != null) {
        return name;
      }
    }
    name = null;
    // Query the embedded font file definition
    if (hasEmbeddedFont()) {
      name = getEmbeddedGlyphName(index);
      if (name == null) {
        name = FontHelper.glyphNameFromCode(index, encodingType);
      }
    } else {
      name = FontHelper.glyphNameFromCode(index, encodingType);
    }
    // Unknown names are replaced by a space, or for WinAnsiEncoding by hyphen or bullet
    if (name == null || name.equals(".notdef")) {
      name = "space";
      if (index > 40 && (encodingType == 2)) {
        if (index == 173) {  // soft hyphen
          name = "hyphen";
        } else {
          name = "bullet";
        }
      }
    }
    return name;
  }

  /**
   * Set the glyph name for the index, if none was set before.
   * @param index The index to set the glyph name for.
   * @param name The name to be used, must not be null.
   * @param uf The flag, if this is a Unicode font and the array holding the glyph name
   *           for each index must be for full 64k codes instead of only for 256 codes.
   */
  public final void setGlyphName(int index, String name, boolean uf)
  {
    if (glyphNames == null) {
      glyphNames = new String[uf ? 65536 : 256];
    }
    // The first name set for an index wins, so names from Differences are never replaced. The
    // index must lie inside the existing array, which has 256 entries once Differences were
    // parsed.
    if (glyphNames[index] == null) {
      glyphNames[index] = name;
    }
  }

  /**
   * Receive a shape previously cached.
   *
   * @param hash The unique hash code for the glyph shape collection.
   * @return The shape for the given Unicode or null if missing.
   */
  public Shape getCachedShape(int hash)
	{
    if (this.glyphShapes == null)
			return null;
    return this.glyphShapes.get(hash);
	}

  /**
   * Put the glyph shape into the cache.
   *
   * @param hash The unique hash code for the glyph shape collection.
   * @param shape The glyph shape to cache.
   */
  public void cacheShape(int hash, Shape shape)
	{
    if (this.glyphShapes == null)
			this.glyphShapes = new HashMap<Integer, Shape>();
    this.glyphShapes.put(hash, shape);
	}

	private final String lookupToUnicode(int index)
  {
    String s = null;
    if (this.toUnicodeMap != null) {
			s = this.toUnicodeMap.lookup(index);
		}
		return s;
	}

  /**
   * Apply a changed style of a text from a text segment to the current font.
   * The new font is created with the current font style combined with <code>FontStyle</code>.
   * A plain font style is not supported, only additional values are useful.
   * @param fontStyle Combination of core and style of the current font, so it must be ORed.
   */
  public void applyStyle(int fontStyle)
  {
    // Only a single ITALIC or BOLD value is accepted, so a combined BOLD|ITALIC argument is
    // ignored. Accepted styles accumulate: italic and then bold gives BOLD|ITALIC.
    if (fontStyle != Font.PLAIN && (fontStyle == Font.ITALIC || fontStyle == Font.BOLD)) {
      fontStyle |= this.awtFont.getStyle();
      this.awtFont = this.awtFont.deriveFont(fontStyle);
    }
  }

  /**
   * Determine the style of the font, either plain or its possible styles.
   *
   * @return The current font style when the font was created.
   */
  public int getFontStyle()
  {
    return this.awtFont == null ? Font.PLAIN : this.awtFont.getStyle();
  }

	/**
	 * Verify, if the last created glyph area was taken from the fallback font.
	 *
	 * @return True, if this is a fallback implementation, otherwise false.
	 */
	public boolean isFallbackUsed()
	{
		return this.fallbackUsed;
	}

  /**
   * Get the glyph name defined by the embedded font file.
   * This method does not return the Unicode name, which would be defined by the PDF Encoding or ToUnicode map.
   * @param index The character index value for which the name will be queried.
   * @return The name of the glyph as defined by the original font file, or null if not found.
   */
  public String getEmbeddedGlyphName(int index)
  {
    EmbeddedFont embeddedFont = getEmbeddedFont();
    if (embeddedFont != null) {
      if (embeddedFont.glyphNames != null) {
        return index >= 0 && index < embeddedFont.glyphNames.length ? embeddedFont.glyphNames[index] : null;
      } else if (embeddedFont.encodingMap != null) {
        return embeddedFont.encodingMap.get(index);
      }
    }
    return null;
  }

  /**
   * Verify, if the embedded font is of a type that can be embedded as font file.
   * @return True if an embedded font of such a type exists, otherwise false.
   */
	public boolean isEmbeddedFontFileType()
	{
		EmbeddedFont embeddedFont = getEmbeddedFont();
		return embeddedFont != null && isFontFileType(embeddedFont.getType());
	}

	/**
	 * Release the objects used by this font.
	 */
	final void release()
	{
		// Release embedded file data from memory
		EmbeddedFont embeddedFont = getEmbeddedFont();
		if (embeddedFont != null) {
			embeddedFont.releaseData();
		}

		// After release the font must not be used again. The dictionaries and tables read by the
		// getters are gone.
		this.fontDict = null;
		this.fontDescriptor = null;
		this.encodingDict = null;
    if (this.charProcs != null) {
      this.charProcs.clear();
      this.charProcs = null;
    }
		if (glyphAreas != null) {
			for (Area area : this.glyphAreas.values()) {
        area.reset();  // not necessary, but may allow better garbage collection
			}
			this.glyphAreas.clear();
		}
		if (fallbackAreas != null) {
			for (Area area : this.fallbackAreas.values()) {
        area.reset();  // not necessary, but may allow better garbage collection
			}
			this.fallbackAreas.clear();
		}
		this.glyphNames = null;
		this.widths = null;
    this.cidToGidMap = null;
		this.toUnicodeMap = null;
		this.fontDict = null;
		this.fontDescriptor = null;
		this.encodingDict = null;
	}
}
