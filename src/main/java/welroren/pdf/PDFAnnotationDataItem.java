package welroren.pdf;

import java.io.Serializable;
import java.util.HashMap;

import welroren.secsignersigg.Logger;

public final class PDFAnnotationDataItem implements Serializable {
	private static final long serialVersionUID = 20210621001L;

	// Positionen der Signaturanmerkung
	public static final int PDF_ANNOTATION_NOT_SPECIFIED = 0;
	public static final int PDF_ANNOTATION_LEFT_TOP_FIRSTPAGE = 1;
	public static final int PDF_ANNOTATION_CENTER_TOP_FIRSTPAGE = 2;
	public static final int PDF_ANNOTATION_RIGHT_TOP_FIRSTPAGE = 3;
	public static final int PDF_ANNOTATION_LEFT_BOTTOM_FIRSTPAGE = 4;
	public static final int PDF_ANNOTATION_CENTER_BOTTOM_FIRSTPAGE = 5;
	public static final int PDF_ANNOTATION_RIGHT_BOTTOM_FIRSTPAGE = 6;
	public static final int PDF_ANNOTATION_LEFT_TOP_LASTPAGE = 7;
	public static final int PDF_ANNOTATION_CENTER_TOP_LASTPAGE = 8;
	public static final int PDF_ANNOTATION_RIGHT_TOP_LASTPAGE = 9;
	public static final int PDF_ANNOTATION_LEFT_BOTTOM_LASTPAGE = 10;
	public static final int PDF_ANNOTATION_CENTER_BOTTOM_LASTPAGE = 11;
	public static final int PDF_ANNOTATION_RIGHT_BOTTOM_LASTPAGE = 12;
	public static final int PDF_ANNOTATION_LEFT_TOP_NEWPAGE = 13;
	public static final int PDF_ANNOTATION_CENTER_TOP_NEWPAGE = 14;
	public static final int PDF_ANNOTATION_RIGHT_TOP_NEWPAGE = 15;
	public static final int PDF_ANNOTATION_LEFT_BOTTOM_NEWPAGE = 16;
	public static final int PDF_ANNOTATION_CENTER_BOTTOM_NEWPAGE = 17;
	public static final int PDF_ANNOTATION_RIGHT_BOTTOM_NEWPAGE = 18;

	// weitere Positionierungen, zusätzlich zu den oben LeftTop, etc.
	public static final int PDF_ANNOTATION_LEFT_TOP_PAGE_SET = 19;
	public static final int PDF_ANNOTATION_CENTER_TOP_PAGE_SET = 20;
	public static final int PDF_ANNOTATION_RIGHT_TOP_PAGE_SET = 21;
	public static final int PDF_ANNOTATION_LEFT_BOTTOM_PAGE_SET = 22;
	public static final int PDF_ANNOTATION_CENTER_BOTTOM_PAGE_SET = 23;
	public static final int PDF_ANNOTATION_RIGHT_BOTTOM_PAGE_SET = 24;

	// Anzeige Namen für Kontaktdaten in den Signaturanmerkungen (Standard: SIG_CONTACT_INFO_FULL_NAME)
	public static final int SIG_CONTACT_INFO_COMMON_NAME = 0;
	public static final int SIG_CONTACT_INFO_FULL_NAME = 1;
	public static final int SIG_CONTACT_INFO_FIRST_NAME = 2;
	public static final int SIG_CONTACT_INFO_LAST_NAME = 3;
	public static final int SIG_CONTACT_INFO_FULL_NAME_AND_ORG = 4;
	public static final int SIG_CONTACT_INFO_FIRST_NAME_AND_ORG = 5;
	public static final int SIG_CONTACT_INFO_LAST_NAME_AND_ORG = 6;
	public static final int SIG_CONTACT_INFO_FULL_NAME_AND_DEPARTMENT = 7;
	public static final int SIG_CONTACT_INFO_FIRST_NAME_AND_DEPARTMENT = 8;
	public static final int SIG_CONTACT_INFO_LAST_NAME_AND_DEPARTMENT = 9;
	public static final int SIG_CONTACT_INFO_FULL_NAME_AND_DEPARTMENT_AND_ORG = 10;
	public static final int SIG_CONTACT_INFO_FIRST_NAME_AND_DEPARTMENT_AND_ORG = 11;
	public static final int SIG_CONTACT_INFO_LAST_NAME_AND_DEPARTMENT_AND_ORG = 12;

	// default Breite, Höhe von PDF Signaturfeldern
	public static final int SIG_ANNOTATION_DEFAULT_WIDTH = 220;
	public static final int SIG_ANNOTATION_DEFAULT_HEIGHT = 70;

	// default Schriftfarde für PDF Anmerkungstext
	public static final float[] SIG_ANNOTATION_DEFAULT_FONTCOLOR = new float[] { 0f, 0f, 0f };
	
	// default Hintergrundfarbe für PDF Anmerkungstext
	public static final float[] SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR = new float[] { 0.9490196f, 0.972549f, 0.9882353f };
	/** ältere Hintergrundfarbe für PDF Anmerkungstext */
	public static final float[] SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR_OLD = new float[] { 0.9490196f, 0.96862745f, 1.0f };
	
	// default Boarderfarbe für PDF Anmerkungstext
	public static final float[] SIG_ANNOTATION_DEFAULT_BORDERCOLOR = new float[] { 0.6f, 0.8f, 1f };
	
	// Anzeigen der Anmerkung
	private boolean pdfDisplayAnnotation = true;
	private boolean pdfEmptyAnnotationContent = false;
	private boolean pdfAddAnnotationAsPageContent = false;
	private boolean pdfTransparentBackground = false;
	
	// Anzeigen des Signaturbildes in Anmerkungen
	private byte[] pdfSignatureSignedImage; // Bild für PDF Signaturbereich des signierten Dokuments
	private boolean pdfShowSignedImage = true;

	// Anzeigen des Signer Icon für PDF Signaturbereich des Dokuments
	private byte[] pdfSignatureSignerIcon; // Bild für PDF Signaturbereich des Dokuments
	private boolean pdfShowSignerIcon = true;
	private boolean pdfShowSignerIconAsHighAsAnnotation = false;

	// PDF Signatur Positionierung und Stil:
	private byte[] pdfSigBackgroundImage; // Bild für PDF Signaturbereich des Dokuments
	private byte[] pdfSigUserSignatureImage; // Bild für PDF Signaturbereich des Dokuments
	private boolean pdfSigUserSignatureImageAsBackgroundImage = true;
	private boolean pdfSigBackgroundImageTextOverlay = false;
	private boolean pdfSigBackgroundImageTextBelow = false;
	private boolean pdfSigShowDate = true;
	private boolean pdfSigShowContactInfo = true;
	private String pdfSigReason;
	private String pdfSigContactInfo;
	private String pdfSigUserInitial;
	// Bei Vollmachten: Zusatz zum Unterzeichner-Namen
	private String procurationSignerNameAddition;
	private String pdfSigDescription;
	private String pdfSigLocation;
	private int pdfSigPosition = PDF_ANNOTATION_NOT_SPECIFIED;
	private int pdfSignaturePositionOnPage;
	private int[] pdfSigPositionArray;
	private boolean pdfSignaturePositionUsesPercent;
	private int pdfSigWidth = SIG_ANNOTATION_DEFAULT_WIDTH;
	private int pdfSigHeight = SIG_ANNOTATION_DEFAULT_HEIGHT;
	private int pdfSigPadding = 0;
	private boolean pdfSigAdaptDimensionIfNecessary = true;
	private String pdfSigPositionInFormField;
	private String pdfSigPositionInOutlineName;
	private String rootDir;
	private String pdfSigTextSizeAndPosition;
	private int pdfSigFontSize = 10;
	private boolean pdfSigAnnotLabels = true;
	private int pdfSigInitialFontSize = 12;
	private boolean pdfSigInitialHandwritingFontFace;
	private float[] pdfSigFontColor;
	private float[] pdfSigBackgroundColor;
	private int pdfSigAnnotContactInfoTypeId = SIG_CONTACT_INFO_FULL_NAME;
	private byte[] documentIdVersion;
	private HashMap<String, String> signatureInfo;
	private Long sigPosTemplateId;
	private String sigPosKeyword;
	private int sigPosAlignment;

	public PDFAnnotationDataItem() {
		this(null);
	}

	public PDFAnnotationDataItem(PDFAnnotationDataItem item) {
		// von Anwender gesetzte Felder übernehmen:
		if (item != null) {
			pdfDisplayAnnotation = item.getPdfDisplayAnnotation();
			pdfEmptyAnnotationContent = item.getPdfEmptyAnnotationContent();
			pdfAddAnnotationAsPageContent = item.getPdfAddAnnotationAsPageContent();

			if (item.getPdfSigBackgroundImage() != null) {
				byte[] arrayBackgroundImage = item.getPdfSigBackgroundImage();
				pdfSigBackgroundImage = new byte[arrayBackgroundImage.length];
				System.arraycopy(arrayBackgroundImage, 0, pdfSigBackgroundImage, 0, arrayBackgroundImage.length);;
			}
			pdfTransparentBackground = item.getPdfTransparentBackground();
			if (item.getPdfSignatureSignedImage() != null) {
				byte[] arraySignedImage = item.getPdfSignatureSignedImage();
				pdfSignatureSignedImage = new byte[arraySignedImage.length];
				System.arraycopy(arraySignedImage, 0, pdfSignatureSignedImage, 0, arraySignedImage.length);
			}
			pdfShowSignedImage = item.isPdfShowSignedImage();
			if (item.getPdfSignatureSignerIcon() != null) {
				byte[] arraySignerIcon = item.getPdfSignatureSignerIcon();
				pdfSignatureSignerIcon = new byte[arraySignerIcon.length];
				System.arraycopy(arraySignerIcon, 0, pdfSignatureSignerIcon, 0, arraySignerIcon.length);;
			}
			pdfShowSignerIcon = item.isPdfShowSignerIcon();
			pdfShowSignerIconAsHighAsAnnotation = item.isPdfShowSignerIconAsHighAsAnnotation();

			if (item.getPdfSigUserSignatureImage() != null) {
				byte[] arraySigUserSignature = item.getPdfSigUserSignatureImage();
				pdfSigUserSignatureImage = new byte[arraySigUserSignature.length];
				System.arraycopy(arraySigUserSignature, 0, pdfSigUserSignatureImage, 0, arraySigUserSignature.length);
			}
			pdfSigUserSignatureImageAsBackgroundImage = item.isPdfSigUserSignatureImageAsBackgroundImage();

			pdfSigBackgroundImageTextOverlay = item.isPdfSigBackgroundImageTextOverlay();
			pdfSigBackgroundImageTextBelow = item.isPdfSigBackgroundImageTextBelow();
			pdfSigDescription = item.getPdfSigDescription();
			pdfSigReason = item.getPdfSigReason();
			pdfSigContactInfo = item.getPdfSigContactInfo();
			pdfSigUserInitial = item.getPdfSigUserInitial();
			pdfSigLocation = item.getPdfSigLocation();
			pdfSigShowDate = item.getPdfSigShowDate();
			pdfSigShowContactInfo = item.getPdfSigShowContactInfo();
			pdfSigAnnotContactInfoTypeId = item.getPdfSigAnnotContactInfoTypeId();
			pdfSigPosition = item.getPdfSigPosition();
			pdfSigPadding = item.getPdfSigPadding();
			pdfSigWidth = item.getPdfSigWidth();
			pdfSigHeight = item.getPdfSigHeight();
			pdfSigAdaptDimensionIfNecessary = item.isPdfSigAdaptDimensionIfNecessary();
			pdfSigFontColor = item.getPdfSigFontColor();
			pdfSigBackgroundColor = item.getPdfSigBackgroundColor();
			rootDir = item.getRootDir();
			pdfSigTextSizeAndPosition = item.getPdfSigTextSizeAndPosition();
			pdfSigFontSize = item.getPdfSigFontSize();
			pdfSigAnnotLabels = item.isPdfSigAnnotLabels();
			pdfSigInitialFontSize = item.getPdfSigInitialFontSize();
			pdfSigInitialHandwritingFontFace = item.isPdfSigInitialHandwritingFontFace();
			pdfSigPositionInFormField = item.getPdfSigPositionInFormField();
			pdfSigPositionInOutlineName = item.getPdfSigPositionInOutlineName();
		}
	}

	public void setPdfDisplayAnnotation(boolean pdfDisplayAnnotation) {
		this.pdfDisplayAnnotation = pdfDisplayAnnotation;
	}

	public boolean getPdfDisplayAnnotation() {
		return pdfDisplayAnnotation;
	}

	public boolean getPdfEmptyAnnotationContent() {
		return pdfEmptyAnnotationContent;
	}

	public void setPdfEmptyAnnotationContent(boolean pdfEmptyAnnotationContent) {
		this.pdfEmptyAnnotationContent = pdfEmptyAnnotationContent;
	}

	public boolean getPdfAddAnnotationAsPageContent() {
		return pdfAddAnnotationAsPageContent;
	}

	public void setPdfAddAnnotationAsPageContent(boolean pdfAddAnnotationAsPageContent) {
		this.pdfAddAnnotationAsPageContent = pdfAddAnnotationAsPageContent;
	}

	public void setPdfTransparentBackground(boolean pdfTransparentBackground) {
		this.pdfTransparentBackground = pdfTransparentBackground;
	}

	public boolean getPdfTransparentBackground() {
		return pdfTransparentBackground;
	}

	public void setPdfSigReason(String pdfSigReason) {
		this.pdfSigReason = pdfSigReason;
	}

	public String getPdfSigReason() {
		return pdfSigReason;
	}

	public void setPdfSigContactInfo(String pdfSigContactInfo) {
		this.pdfSigContactInfo = pdfSigContactInfo;
	}

	public String getPdfSigContactInfo() {
		return pdfSigContactInfo;
	}

	public String getPdfSigUserInitial() {
		return pdfSigUserInitial;
	}

	public void setPdfSigUserInitial(String pdfSigUserInitial) {
		this.pdfSigUserInitial = pdfSigUserInitial;
	}

	public String getProcurationSignerNameAddition() {
		return procurationSignerNameAddition;
	}

	public void setProcurationSignerNameAddition(String procurationSignerNameAddition) {
		this.procurationSignerNameAddition = procurationSignerNameAddition;
	}

	public void setPdfSigShowDate(boolean pdfSigShowDate) {
		this.pdfSigShowDate = pdfSigShowDate;
	}

	public boolean getPdfSigShowDate() {
		return pdfSigShowDate;
	}

	public boolean getPdfSigShowContactInfo() {
		return pdfSigShowContactInfo;
	}

	public void setPdfSigShowContactInfo(boolean pdfSigShowContactInfo) {
		this.pdfSigShowContactInfo = pdfSigShowContactInfo;
	}

	public int getPdfSigAnnotContactInfoTypeId() {
		return pdfSigAnnotContactInfoTypeId;
	}

	public void setPdfSigAnnotContactInfoTypeId(int pdfSigAnnotContactInfoTypeId) {
		this.pdfSigAnnotContactInfoTypeId = pdfSigAnnotContactInfoTypeId;
	}

	public String getPdfSigDescription() {
		return pdfSigDescription;
	}

	public void setPdfSigDescription(String pdfSigDescription) {
		this.pdfSigDescription = pdfSigDescription;
	}

	public void setPdfSigLocation(String pdfSigLocation) {
		this.pdfSigLocation = pdfSigLocation;
	}

	public String getPdfSigLocation() {
		return pdfSigLocation;
	}

	public void setPdfSigPosition(int pdfSigPosition) {
		this.pdfSigPosition = pdfSigPosition;
	}

	public int getPdfSigPosition() {
		return pdfSigPosition;
	}

	public boolean hasDefaultPosition() {
		return pdfSigPosition >= PDF_ANNOTATION_LEFT_TOP_FIRSTPAGE && pdfSigPosition <= PDF_ANNOTATION_RIGHT_BOTTOM_PAGE_SET;
	}

	public int getPdfPageNumber() {
		// [0] = Page number: -1=LastPage, 0=FirstPage, sonst gegebene Seitennummer
		// [1] = X Position
		// [2] = Y Position
		if (pdfSigPositionArray != null) {
			return pdfSigPositionArray[0];
		} else if (hasDefaultPosition()) {
			if (pdfSigPosition >= PDF_ANNOTATION_LEFT_TOP_FIRSTPAGE && pdfSigPosition <= PDF_ANNOTATION_RIGHT_BOTTOM_FIRSTPAGE) {
				return 0;
			} else if (pdfSigPosition >= PDF_ANNOTATION_LEFT_TOP_LASTPAGE && pdfSigPosition <= PDF_ANNOTATION_RIGHT_BOTTOM_LASTPAGE) {
				return -1;
			} else if (pdfSigPosition >= PDF_ANNOTATION_LEFT_TOP_PAGE_SET && pdfSigPosition <= PDF_ANNOTATION_RIGHT_BOTTOM_PAGE_SET) {
				return getPdfSignaturePositionOnPage();
			} else {
				return 0;
			}
		} else {
			int[] pagePos = calcPdfSigPositionArrayFromSigPosition();
			return pagePos[0];
		}
	}

	public int[] getPdfSigPositionArray() {
		return pdfSigPositionArray;
	}

	public void setPdfSigPositionArray(int[] pdfSigPositionArray) {
		this.pdfSigPositionArray = pdfSigPositionArray;
	}

	public int[] calcPdfSigPositionArrayFromSigPosition() {
		// pdfSigPosition-Bedeutung: Seitennummer und Position der Signatur auf der Seite
		// Seitennummer: pdfSigPosition / 10000 - 1 (minus 1!!)
		// negative Werte werden vor dem Auslesen der Position in 10000 - pdfSigPosition umgerechnet
		// Position der Signatur:
		// 2 stellen für X Position, d.h.: signaturX = (pdfSigPosition % 10000) / 100
		// 2 stellen für Y Position, d.h.: signaturY = pdfSigPosition % 100
		int pageNbr = (pdfSigPosition / 10000) - 1;
		int pdfSigPositionNew = pdfSigPosition < 0 ? 10000 - pdfSigPosition : pdfSigPosition; // negative Werte nach Berechnung der Seitenanzahl auf positive Positionen umrechnen
		String strPdfSigPos = String.valueOf(pdfSigPositionNew);
		int x = 0;
		int y = 0;
		try {
			int strPdfSigPosLen = strPdfSigPos.length();
			if (strPdfSigPosLen > 4) {
				x = Integer.parseInt(strPdfSigPos.substring(strPdfSigPosLen-4, strPdfSigPosLen-2)); // 2 stellen für X Position
				y = Integer.parseInt(strPdfSigPos.substring(strPdfSigPosLen-2)); // 2 stellen für Y Position
			}
		} catch (NumberFormatException e) {
			Logger.logWarning("Error parsing PDF signatures position: " + strPdfSigPos + " " + e.getMessage());
		}
		return new int[] { pageNbr, x, y };
	}

	public void setPdfSigWidth(int pdfSigWidth) {
		this.pdfSigWidth = pdfSigWidth;
	}

	public int getPdfSigWidth() {
		return pdfSigWidth;
	}

	public void setPdfSigHeight(int pdfSigHeight) {
		this.pdfSigHeight = pdfSigHeight;
	}

	public int getPdfSigHeight() {
		return pdfSigHeight;
	}

	public void setPdfSigPadding(int pdfSigPadding) {
		this.pdfSigPadding = pdfSigPadding;
	}

	public int getPdfSigPadding() {
		return pdfSigPadding;
	}

	public boolean isPdfSigAdaptDimensionIfNecessary() {
		return pdfSigAdaptDimensionIfNecessary;
	}

	public void setPdfSigAdaptDimensionIfNecessary(boolean pdfSigAdaptDimensionIfNecessary) {
		this.pdfSigAdaptDimensionIfNecessary = pdfSigAdaptDimensionIfNecessary;
	}

	public void setPdfSigPositionInFormField(String positionInFormField) {
		this.pdfSigPositionInFormField = positionInFormField;
	}

	public String getPdfSigPositionInFormField() {
		return pdfSigPositionInFormField;
	}

	public void setPdfSigPositionInOutlineName(String positionInOutlineName) {
		this.pdfSigPositionInOutlineName = positionInOutlineName;
	}

	public String getPdfSigPositionInOutlineName() {
		return pdfSigPositionInOutlineName;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setPdfSigTextSizeAndPosition(String pdfSigTextSizeAndPosition) {
		this.pdfSigTextSizeAndPosition = pdfSigTextSizeAndPosition;
	}

	public String getPdfSigTextSizeAndPosition() {
		return pdfSigTextSizeAndPosition;
	}

	public int getPdfSigFontSize() {
		return pdfSigFontSize;
	}

	public void setPdfSigFontSize(int pdfSigFontSize) {
		this.pdfSigFontSize = pdfSigFontSize;
	}

	public int getPdfSigInitialFontSize() {
		return pdfSigInitialFontSize;
	}

	public void setPdfSigInitialFontSize(int pdfSigInitialFontSize) {
		this.pdfSigInitialFontSize = pdfSigInitialFontSize;
	}
	
	public boolean isPdfSigInitialHandwritingFontFace() {
		return pdfSigInitialHandwritingFontFace;
	}

	public void setPdfSigInitialHandwritingFontFace(boolean pdfSigInitialHandwritingFontFace) {
		this.pdfSigInitialHandwritingFontFace = pdfSigInitialHandwritingFontFace;
	}

	public void setPdfSigAnnotLabels(boolean pdfSigAnnotLabels) {
		this.pdfSigAnnotLabels = pdfSigAnnotLabels;
	}

	public boolean isPdfSigAnnotLabels() {
		return pdfSigAnnotLabels;
	}

	public byte[] getPdfSignatureSignedImage() {
		return pdfSignatureSignedImage;
	}

	public void setPdfSignatureSignedImage(byte[] pdfSignatureSignedImage) {
		this.pdfSignatureSignedImage = pdfSignatureSignedImage;
	}

	public boolean isPdfShowSignedImage() {
		return pdfShowSignedImage;
	}

	public void setPdfShowSignedImage(boolean showSignedImage) {
		this.pdfShowSignedImage = showSignedImage;
	}
	
	public byte[] getPdfSignatureSignerIcon() {
		return pdfSignatureSignerIcon;
	}

	public void setPdfSignatureSignerIcon(byte[] pdfSignatureSignerIcon) {
		this.pdfSignatureSignerIcon = pdfSignatureSignerIcon;
	}

	public boolean isPdfShowSignerIcon() {
		return pdfShowSignerIcon;
	}

	public void setPdfShowSignerIcon(boolean pdfShowSignerIcon) {
		this.pdfShowSignerIcon = pdfShowSignerIcon;
	}
	
	public boolean isPdfShowSignerIconAsHighAsAnnotation() {
		return pdfShowSignerIconAsHighAsAnnotation;
	}

	public void setPdfShowSignerIconAsHighAsAnnotation(boolean pdfShowSignerIconAsHighAsAnnotation) {
		this.pdfShowSignerIconAsHighAsAnnotation = pdfShowSignerIconAsHighAsAnnotation;
	}

	public byte[] getPdfSigBackgroundImage() {
		return pdfSigBackgroundImage;
	}

	public void setPdfSigBackgroundImage(byte[] pdfSigBackgroundImage) {
		this.pdfSigBackgroundImage = pdfSigBackgroundImage;
	}

	public byte[] getPdfSigUserSignatureImage() {
		return pdfSigUserSignatureImage;
	}

	public void setPdfSigUserSignatureImage(byte[] pdfSigUserSignatureImage) {
		this.pdfSigUserSignatureImage = pdfSigUserSignatureImage;
	}

	public boolean isPdfSigUserSignatureImageAsBackgroundImage() {
		return pdfSigUserSignatureImageAsBackgroundImage;
	}

	public void setPdfSigUserSignatureImageAsBackgroundImage(boolean useSigUserSignatureImageAsBackgroundImage) {
		this.pdfSigUserSignatureImageAsBackgroundImage = useSigUserSignatureImageAsBackgroundImage;
	}

	public boolean isPdfSigBackgroundImageTextOverlay() {
		return this.pdfSigBackgroundImageTextOverlay;
	}

	public void setPdfSigBackgroundImageTextOverlay(boolean overlay) {
		this.pdfSigBackgroundImageTextOverlay = overlay;
	}

	public boolean isPdfSigBackgroundImageTextBelow() {
		return pdfSigBackgroundImageTextBelow;
	}

	public void setPdfSigBackgroundImageTextBelow(boolean pdfSigBackgroundImageTextBelow) {
		this.pdfSigBackgroundImageTextBelow = pdfSigBackgroundImageTextBelow;
	}

	public float[] getPdfSigFontColor() {
		return pdfSigFontColor;
	}

	public void setPdfSigFontColor(float[] pdfSigFontColor) {
		this.pdfSigFontColor = pdfSigFontColor;
	}

	public float[] getPdfSigBackgroundColor() {
		return pdfSigBackgroundColor;
	}

	public void setPdfSigBackgroundColor(float[] pdfSigBackgroundColor) {
		this.pdfSigBackgroundColor = pdfSigBackgroundColor;
	}

	public byte[] getDocumentIdVersion() {
		return documentIdVersion;
	}

	public void setDocumentIdVersion(byte[] documentIdVersion) {
		this.documentIdVersion = documentIdVersion;
	}

	public int getPdfSignaturePositionOnPage() {
		return pdfSignaturePositionOnPage;
	}

	public void setPdfSignaturePositionOnPage(int signaturePositionOnPage) {
		this.pdfSignaturePositionOnPage = signaturePositionOnPage;
	}

	public boolean isPdfSignaturePositionUsesPercent() {
		return pdfSignaturePositionUsesPercent;
	}

	public void setPdfSignaturePositionUsesPercent(boolean signaturePositionUsesPercent) {
		this.pdfSignaturePositionUsesPercent = signaturePositionUsesPercent;
	}

	public HashMap<String, String> getSignatureInfo() {
		return signatureInfo;
	}

	public void setSignatureInfo(HashMap<String, String> signatureInfo) {
		this.signatureInfo = signatureInfo;
	}

	public Long getSigPosTemplateId() {
		return sigPosTemplateId;
	}

	public void setSigPosTemplateId(Long sigPosTemplateId) {
		this.sigPosTemplateId = sigPosTemplateId;
	}

	public String getSigPosKeyword() {
		return sigPosKeyword;
	}

	public void setSigPosKeyword(String sigPosKeyword) {
		this.sigPosKeyword = sigPosKeyword;
	}

	public int getSigPosAlignment() {
		return sigPosAlignment;
	}

	public void setSigPosAlignment(int sigPosAlignment) {
		this.sigPosAlignment = sigPosAlignment;
	}
}
