/*
 * Exposes the signing application's settings as typed getters over a ConfigSource. Most getters
 * look up one property key on every call and return either its value or a built-in default. The
 * class extends TimeStampConfig, and initConfig also stores the source and builds a second
 * TimeStampConfig over it; a long block of overridden display getters forwards to that second
 * instance instead of the inherited code. addProperties merges new keys into the source, and the
 * key-reading getters here keep no copies, so later reads see the merged keys. isHighSecurityLevel
 * and isNotLowSecurityLevel combine several getters into a verdict and log one warning per
 * weakening setting, while timestamp-server settings are addressed by server number through one
 * key-building helper.
 */
package welroren.secsignersigg;

import java.awt.Color;
import java.util.Properties;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * <p>
 * In diesem Objekt können alle Konfigurationseinstellungen für die SecSigner-Komponenten abgelegt werden.
 * </p>
 */
public class SecSignerConfig extends TimeStampConfig {

	/**
	 * Source stored by initConfig. Getters that read this field directly, rather than calling
	 * getConfigSource(), throw a NullPointerException if initConfig has not run. Neither field has
	 * an initializer, so values assigned while the superclass constructor is still running are not
	 * reset by this class's own field initialization after super() returns. Adding "= null" here
	 * would erase them.
	 */
	private ConfigSource config;
	/**
	 * Second TimeStampConfig built by initConfig over the same source object. Every override in
	 * the delegation block forwards to it, so each of those methods needs initConfig to have run
	 * before it is called.
	 */
	private TimeStampConfig delegate;

	/**
	 * Only passes the source to TimeStampConfig. Neither config nor delegate is assigned here;
	 * both are set only in initConfig.
	 */
	public SecSignerConfig(ConfigSource config) {
		super(config);
	}
	
	/**
	 * Order matters: config is assigned first and then handed to the new TimeStampConfig, so the
	 * delegate reads the very same source object as the getters that use config. A second call
	 * replaces both fields and builds a fresh delegate.
	 */
	protected void initConfig(ConfigSource configSource) {
		config = configSource;
		delegate = new TimeStampConfig(config);
	}
	/**
	 * Merges into the object returned by getConfigSource(). Whether existing keys are overwritten
	 * is up to putAllProperties. The getters in this class look keys up again on each call, so
	 * their next call sees the merged values.
	 */
	public void addProperties(Properties properties) {
		getConfigSource().putAllProperties(properties);
	}
	// Logs every setting that lowers the security level; true if there is none.
	public boolean isHighSecurityLevel() {
		// None of the checks below returns early, so every weakening setting gets its own warning
		// even after secure has already turned false. For example, auto-sign on and OCSP off give
		// two warnings and false, and a configuration passing all checks returns true with nothing
		// logged.
		boolean secure=true;
		String prefix="Configuration is not on a high security level, because ";
		// The PIN pad check reads isPinPadUsed, not mustUsePinPad, so the mustusepinpad key has no
		// effect on this verdict.
		if (!isPinPadUsed()) {
			secure=false;
			Logger.logWarning(prefix+"the card reader's PIN pad will not be used.");
		}
		if (isAutoSign()) {
			secure=false;
			Logger.logWarning(prefix+"the signature starts automatically.");
		}
		if (isAutoCommit()) {
			secure=false;
			Logger.logWarning(prefix+"the signature will be commited automatically.");
		}
		if (isAutoCommitInit()) {
			secure=false;
			Logger.logWarning(prefix+"the dialog with the signature certificate details will be commited automatically.");
		}
		// The CA-certificate check is the one condition shared with isNotLowSecurityLevel. Turning
		// it off therefore fails both levels at once.
		if (!isCheckCaCert()) {
			secure=false;
			Logger.logWarning(prefix+"the certificate chain of the signer will not be compared to the known CA certificates.");
		}
		if (!isDisplayDocument()) {
			secure=false;
			Logger.logWarning(prefix+"the signed document will not be displayed.");
		}
		if (!isShowVerificationDetails()) {
			secure=false;
			Logger.logWarning(prefix+"the verification details will not be shown.");
		}
		if (!isOcspEnabled()) {
			secure=false;
			Logger.logWarning(prefix+"the online revocation check is disabled.");
		}
		// Any one of the three values being set is enough. Key, certificate and certificate holder
		// share a single warning, so setting all three still logs it once. The
		// isSoftwareKeyAllowed flag is not consulted here.
		if (null!=getSoftwareKey() || null!=getSoftwareCert() || null!=getSoftwareCertHolder()) {
			secure=false;
			Logger.logWarning(prefix+"a software key is configured.");
		}
		// The network reader is checked twice: being supported and having a configuration path set
		// are separate conditions with separate warnings, so both can be logged in one call.
		if (isCyberjackIpcSupported()) {
			secure=false;
			Logger.logWarning(prefix+"the Cyberjack IPC network reader is supported.");
		}
		if (null!=getCyberjackIpcConfigPath()) {
			secure=false;
			Logger.logWarning(prefix+"a configuration path for the Cyberjack IPC network reader is set.");
		}
		return secure;
	}
	/**
	 * Only the CA-certificate check counts here. A configuration can therefore fail
	 * isHighSecurityLevel and still pass this method; for example, auto-sign alone makes
	 * isHighSecurityLevel false but leaves this true. At most one warning is logged per call.
	 */
	public boolean isNotLowSecurityLevel() {
		boolean secure=true;
		String prefix="Configuration is on a low security level, because ";
		
		if (!isCheckCaCert()) {
			secure=false;
			Logger.logWarning(prefix+"the certificate chain of the signer will not be compared to the known CA certificates.");
		}
		return secure;
	}
	@Override
	public String getLogFileName() {
	    // The default is bound to defaultName inside the argument list so that the catch block can
	    // reuse it. The configured value, or the default when the key is absent, passes through
	    // resolveFileName before checkFileName validates it with the two flags as given.
	    String defaultName, fileName=StringUtils.resolveFileName(getConfigSource().getProperty("log.filename", defaultName="vendor.log"));
	    try {
	      checkFileName(fileName,"log",false,true);
	    } catch (Exception e) {
	      System.err.println("The log file name defaults to " + defaultName +
	          " because the configured name cannot be used: " + e.getMessage());
	      // On any exception from checkFileName the raw default is returned. It is neither
	      // resolved nor checked again, and the reason is printed to standard error rather than
	      // sent to Logger.
	      fileName = defaultName;
	    }
	    return fileName;
	}
	/**
	 * This and the other dialog layout getters read the config field directly, so they depend on
	 * initConfig. When the key is absent each one returns its built-in number, for example 404 for
	 * the left element height and 40 for its width.
	 */
	public int getDialogBottomLineHeight() {
		return config.getIntProperty ( "welroren.dialog.bottomlineheight", 2);
	}
	public int getDialogLeftElementHeight() {
		return config.getIntProperty ( "welroren.dialog.left.element.height", 404);
	}
	public int getDialogLeftElementWidth() {
		return config.getIntProperty ( "welroren.dialog.left.element.width", 40);
	}
	public boolean showDialogHeaders() {
		// Uses getBooleanPropertyFrom with the stored config rather than getBooleanProperty.
		// isAlgorithmSuitabilityEnforced, the link getters, isMassSignature, mustUsePinPad,
		// isEncryptionAllowed, isAssumeCalledBySecArchive and isSiggFontSmall do the same.
		return getBooleanPropertyFrom ( config, "welroren.dialog.showheaders", true);
	}
	public Color getStatusPanelBackgroundColor() {
		// Each color getter here builds a new Color for its default on every call, so two calls
		// never share a default instance. Values are RGB components, for example (0, 51, 153) for
		// the status panel foreground.
		return config.getColorProperty("welroren.dialog.statuspanel.background.color", new Color (255, 255, 255));
	}
	public Color getStatusPanelForegroundColor() {
		return config.getColorProperty("welroren.dialog.statuspanel.foreground.color", new Color ( 0, 51, 153));
	}
	public Color getTextBackgroundColor() {
		return config.getColorProperty("welroren.dialog.textbackground.color", new Color (255, 255, 255));
	}
	public Color getWarningColor() {
		return config.getColorProperty("welroren.dialog.warning.color", new Color (255, 0, 0));
	}
	public Color getPseudonymColor() {
		return config.getColorProperty("welroren.dialog.pseudonym.color", new Color (0, 255, 0));
	}
	public boolean isAlgorithmSuitabilityEnforced() {
		return getBooleanPropertyFrom(config,"welroren.secsigner.enforcealgsuitability", true );
	}
	public boolean isCopyrightLinked() {
		return getBooleanPropertyFrom(config, "welroren.secsigner.link.copyright", true );
	}
	
	public boolean isLogoLinked() {
		return getBooleanPropertyFrom(config, "welroren.secsigner.link.logo", true);
	}
	public boolean isMassSignature() {
		return getBooleanPropertyFrom(config, "welroren.secsigner.masssignature", false);
	}
	public boolean mustUsePinPad() {
		// A separate key from whatever isPinPadUsed reads. Only isPinPadUsed feeds the security
		// verdict above.
		return getBooleanPropertyFrom(config, "welroren.secsigner.mustusepinpad", false );
	}
	public int getSignatureLimit() {
		// The limit is returned as stored; no range is enforced here, so zero or negative values
		// pass through unchanged.
		return config.getIntProperty ("welroren.secsigner.signaturelimit", 30);
	}
	public int getSelectCopyrightHeight() {
		// The select heights are numbered by row position: create rows 0 to 5 and verify rows 0 to
		// 3, each with its own default (verify row 3, for example, defaults to 29). Only row 0
		// exists for init.
		return config.getIntProperty ("welroren.select.copyright.height", 12);
	}
	public int getSelectCreateHeight0() {
		return config.getIntProperty ("welroren.select.create.height.0", 28);
	}
	public int getSelectCreateHeight1() {
		return config.getIntProperty ("welroren.select.create.height.1", 18);
	}
	public int getSelectCreateHeight2() {
		return config.getIntProperty ("welroren.select.create.height.2", 15);
	}
	public int getSelectCreateHeight3() {
		return config.getIntProperty ("welroren.select.create.height.3", 15);
	}
	public int getSelectCreateHeight4() {
		return config.getIntProperty ("welroren.select.create.height.4", 18);
	}
	public int getSelectCreateHeight5() {
		return config.getIntProperty ("welroren.select.create.height.5", 20);
	}
	public int getSelectInitHeight0Top() {
		return config.getIntProperty ("welroren.select.init.height.0.top", 28);
	}
	public int getSelectVerifyHeight0() {
		return config.getIntProperty ("welroren.select.verify.height.0", 28);
	}
	public int getSelectVerifyHeight1() {
		return config.getIntProperty ("welroren.select.verify.height.1", 18);
	}
	public int getSelectVerifyHeight2() {
		return config.getIntProperty ("welroren.select.verify.height.2", 15);
	}
	public int getSelectVerifyHeight3() {
		return config.getIntProperty ("welroren.select.verify.height.3", 29);
	}
	public String getLicenceFileName() {
		// Builds a relative path from the language code instead of reading a key. With a language
		// of "de" the result is signature/lizenz_de.html. No check is made that the file exists.
		return "signature/lizenz_" + getLanguage() + ".html";
	}
	public boolean isAutoClose() {
		return getBooleanProperty("welroren.secsigner.autoclose", false);
	}
	public boolean isCollectRandom() {
		return getBooleanProperty("welroren.secsigner.collectrandom", false );
	}
	public String getPkcs7SignatureExtension() {
		// These extension presets include the leading dot or suffix text, for example
		// "-signed.pdf". They are returned as stored, with no normalisation.
		return ( getConfigSource ().getProperty("welroren.filenameextensionpreset.pkcs7signature", ".pkcs7") );
	}
	public String getEmbeddedPkcs7SignatureExtension() {
		// Two spellings of the key are tried: the all-lowercase key wins, then the mixed-case
		// embeddedPkcs7signature key, then ".pkcs7". The inner lookup is evaluated first as the
		// default argument, so both keys are read on every call.
		return getConfigSource ().getProperty ("welroren.filenameextensionpreset.embeddedpkcs7signature", getConfigSource().getProperty("welroren.filenameextensionpreset.embeddedPkcs7signature", ".pkcs7"));
	}
	public String getPdfSignatureExtension() {
		return getConfigSource ().getProperty("welroren.filenameextensionpreset.pdfsignature", "-signed.pdf");
	}
	public String getXmlSignatureExtension() {
		return getConfigSource ().getProperty("welroren.filenameextensionpreset.xmlsignature", "-signed.xml");
	}
	public String getEncryptedDocumentExtension() {
		return getConfigSource().getProperty ("welroren.filenameextensionpreset.encrypteddocument", ".pkcs7");
	}
	public boolean isReplaceSuffixInSignature() {
		return getBooleanProperty("welroren.filenameextensionpreset.replacesuffixinsignature", false );
	}
	public boolean isSignatureReplacementAllowed() {
		// Replacement being allowed (default true) and being automatic (next getter, default
		// false) are independent keys; neither getter reads the other.
		return getBooleanProperty("welroren.secsigner.allowsignaturereplacement", true);
	}
	public boolean isAutoSignatureReplacement() {
		return getBooleanProperty("welroren.secsigner.autosignaturereplacement", false);
	}
	public boolean isResignFilesInDirectory() {
		return getBooleanProperty("welroren.secsigner.resignfilesindirectory", true);
	}
	public boolean isPostPlainDataInVerify() {
		return getBooleanProperty("welroren.secsigner.postplaindatainverify", false);
	}
	public boolean isVerifyAfterDecryption() {
		return getBooleanProperty("welroren.secsigner.verifyafterdecryption", true);
	}
	public boolean isDisplayProfession() {
		return getBooleanProperty("welroren.secsigner.displayprofession", false);
	}
	public boolean isAutoAttributeCertSearch() {
		return getBooleanProperty("welroren.secsigner.autoattributecertsearch", true);
	}
	public boolean isSmartcardAutoSearch() {
		return getBooleanProperty("welroren.secsigner.smartcardautosearch", false);
	}
	public boolean isSoftwareKeyAllowed() {
		// Read only as a flag. isHighSecurityLevel instead looks at whether a key, certificate or
		// holder is actually configured.
		return getBooleanProperty("welroren.secsigner.allowsoftwarekey", false);
	}
	public boolean isSoftCertAutoSelect() {
		return getBooleanProperty("welroren.secsigner.softcertautoselect", false);
	}
	public boolean isContinueAtSoftKeyPinEntry() {
		return getBooleanProperty("welroren.secsigner.continueatsoftkeypinentry", false);
	}
	public boolean isAddPdfAnnotation() {
		return getBooleanProperty("welroren.secsigner.addpdfannotation", true);
	}
	public boolean isPdfAnnotationDataEditingAllowed() {
		return getBooleanProperty("welroren.secsigner.allowpdfannotationdataediting", true);
	}
	public int getPdfAnnotationPosition() {
		// The default position and the default size below come from PDFAnnotationDataItem
		// constants, so changing those constants changes the unset behaviour here.
		return getConfigSource().getIntProperty("welroren.secsigner.pdfannotationposition", PDFAnnotationDataItem.PDF_ANNOTATION_RIGHT_BOTTOM_FIRSTPAGE);
	}
	public String getPdfAnnotationFormFieldName() {
		// No default is given, unlike the numeric annotation getters around it.
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationformfieldname");
	}
	public int getPdfAnnotationWidth() {
		return getConfigSource().getIntProperty("welroren.secsigner.pdfannotationwidth", PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_WIDTH);
	}
	public int getPdfAnnotationHeight() {
		return getConfigSource().getIntProperty("welroren.secsigner.pdfannotationheight", PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_HEIGHT);
	}
	public boolean hasPdfAnnotationPadding() {
		// Each has/get pair separates "key present" from the value. has tests the raw string for
		// null, while get returns an int with its own default (0 for padding, 1 for contact info,
		// 10 for font size). This lets a caller tell padding explicitly set to 0 from padding not
		// set at all.
		return (null != getConfigSource().getProperty("welroren.secsigner.pdfannotationpadding"));
	}
	public int getPdfAnnotationPadding() {
		return getConfigSource ().getIntProperty ("welroren.secsigner.pdfannotationpadding", 0);
	}
	public boolean hasPdfAnnotationContactInfo() {
		return (null != getConfigSource ().getProperty ("welroren.secsigner.pdfannotationcontactinfo"));
	}
	public int getPdfAnnotationContactInfo() {
		return getConfigSource().getIntProperty("welroren.secsigner.pdfannotationcontactinfo", 1);
	}
	public boolean hasPdfAnnotationFontSize() {
		return (null != getConfigSource().getProperty("welroren.secsigner.pdfannotationfontsize"));
	}
	public int getPdfAnnotationFontSize() {
		return getConfigSource().getIntProperty("welroren.secsigner.pdfannotationfontsize", 10);
	}
	public boolean isPdfAnnotationShowDate() {
		// The display switches for the annotation default to true, except the transparent
		// background, which defaults to false.
		return getBooleanProperty("welroren.secsigner.pdfannotationshowdate", true);
	}
	public boolean isPdfAnnotationShowLabels() {
		return getBooleanProperty("welroren.secsigner.pdfannotationshowlabels", true);
	}
	public boolean isPdfAnnotationTransparentBackground() {
		return getBooleanProperty("welroren.secsigner.pdfannotationtransparentbg", false);
	}
	public String getPdfAnnotationBackgroundImage() {
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationbackgroundimage", null);
	}
	public boolean isPdfAnnotationShowSignerIcon() {
		return getBooleanProperty("welroren.secsigner.pdfannotationshowsignericon", true);
	}
	public String getPdfAnnotationSignerIcon() {
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationsignericon", null);
	}
	public boolean isPdfAnnotationShowSignedImage() {
		return getBooleanProperty("welroren.secsigner.pdfannotationshowsignedimage", true);
	}
	public String getPdfAnnotationSignedImage() {
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationsignedimage", null);
	}
	public String getPdfAnnotationLocation() {
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationlocation", null);
	}
	public String getPdfAnnotationReason() {
		return getConfigSource().getProperty("welroren.secsigner.pdfannotationreason", null);
	}
	public int getPdfaVerificationLevel() {
		// The level is returned as a plain int with no range check.
		return getConfigSource().getIntProperty("welroren.secsigner.pdfa.verificationlevel", 3);
	}
	public boolean isAutoSwitchToSignDialog() {
		return getBooleanProperty("welroren.secsigner.autoswitchtosigndlg", false);
	}
	public boolean isPdfAnnotationDataEditingEnforced() {
		// Enforcing annotation editing is a separate key from allowing it, and nothing here ties
		// the two together.
		return getBooleanProperty("welroren.secsigner.enforcepdfannotationdataediting", false);
	}
	public boolean isParentAlignment() {
		return getBooleanProperty("welroren.secsigner.parentalignment", false);
	}
	public boolean isSendVerifyRequest() {
		// Only the switch is read here. The account, organisation short name and PIN used with it
		// come from separate getters further below, none of which has a default.
		return getBooleanProperty("welroren.secsigner.sendverifyrequest", false);
	}
	public String  getOcspResponseFileFilter() {
		return getConfigSource ().getProperty("welroren.filenamefilter.ocspresponse", "*.ors");
	}
	public boolean isAutoSign() {
		// Also read by isHighSecurityLevel, where true counts against the high level.
		return getBooleanProperty("welroren.secsigner.autosign", false);
	}
	public boolean isCheckPdfa() {
		// Checking PDF/A is off by default; the verification level getter above is read
		// independently of this switch.
		return getBooleanProperty("welroren.secsigner.checkpdfa", false);
	}
	public boolean isEncryptionAllowed() {
		// This key lies outside the secsigner namespace, and the value is read through the config
		// field, so it depends on initConfig.
		return getBooleanPropertyFrom(config,"welroren.encrypt.allow", false);
	}
	public int getEncryptionCipherId() {
		// Returned as an int without validation. The default is used only when the key is absent.
		return getConfigSource ().getIntProperty ("welroren.secsigner.encryption.cipherid", 5);
	}
	public boolean isEncryptCertsChangeAllowed() {
		return getBooleanProperty("welroren.encryptcerts.allowchange", true);
	}
	public boolean isEncryptCertsAutoCommit() {
		return getBooleanProperty("welroren.encryptcerts.autocommit", false);
	}
	public String getEncryptedSignatureExtension() {
		return getConfigSource().getProperty("welroren.filenameextensionpreset.encryptedsignature", ".pkcs7");
	}
	public String getPkcs7FileFilter() {
		// The default is a semicolon-separated list of glob patterns, for example "*.p7m",
		// covering PDF and XML as well as PKCS#7 names.
		return getConfigSource().getProperty("welroren.filenamefilter.pkcs7",
				"*.pkcs7;*.p7;*.p7s;*.p7m;*.pk7;*.cms;*.ads;*.pdf;*.xml");
	}
	public String getTimestampFileFilter() {
		return getConfigSource().getProperty("welroren.filenamefilter.timestamp", ".tsp");
	}
	public String getHashAlgorithm() {
		// No default, so the absent case is left entirely to the source's single-argument
		// getProperty.
		return getConfigSource().getProperty("welroren.secsigner.hashalg");
	}
	public String getSignedDataFileName() {
		return getConfigSource().getProperty("welroren.filenamepreset.signeddata", "Signaturdokument.data");
	}
	public boolean isSaveEncryptCertAllowed() {
		return getBooleanProperty("welroren.secsigner.allowsaveencryptcert", true);
	}
	public boolean isSignAfterVerifyAllowed() {
		return getBooleanProperty("welroren.secsigner.allowsignafterverify", false);
	}
	public boolean isAutoCommit() {
		// Both auto-commit switches are read by isHighSecurityLevel, and each one set to true adds
		// its own warning.
		return getBooleanProperty("welroren.secsigner.autocommit", false);
	}
	public boolean isAutoCommitInit() {
		return getBooleanProperty("welroren.secsigner.autocommitinit", false);
	}
	public boolean isAutoSaveReport() {
		return getBooleanProperty("welroren.secsigner.autosavereport", false);
	}
	public boolean isAutoSaveReportFixedName() {
		return getBooleanProperty("welroren.secsigner.autosavereport.fixedname", false);
	}
	public boolean isAutoShowDocInSign() {
		return getBooleanProperty("welroren.secsigner.autoshowdocinsign", false);
	}
	public boolean isCheckCaCert() {
		// Defaults to true. It is the only setting read by both security-level checks, so setting
		// it to false fails both.
		return getBooleanProperty("welroren.secsigner.checkcacert", true);
	}
	public boolean isDisplayDocument() {
		// Display of the document and of verification details both default to true; turning either
		// off lowers the high security level.
		return getBooleanProperty("welroren.secsigner.displaydocument", true);
	}
	public Color getDisplayProfessionColor() {
		return getConfigSource().getColorProperty("welroren.secsigner.displayprofessioncolor", new Color(0, 0, 0));
	}
	public boolean isEncryptionMandatory() {
		// Read independently of isEncryptionAllowed; this getter does not consult that flag.
		return getBooleanProperty("welroren.secsigner.encryption.mandatory", false);
	}
	public boolean mustReadBeforeSign() {
		return getBooleanProperty("welroren.secsigner.mustreadbeforesign", false);
	}
	public boolean mustSeeAllDocsBeforeSign() {
		return getBooleanProperty("welroren.secsigner.mustseealldocsbeforesign", false);
	}
	public boolean isSaveDocument() {
		return getBooleanProperty("welroren.secsigner.savedocument", true);
	}
	public boolean isSaveEncryptCertsInStore() {
		return getBooleanProperty("welroren.secsigner.saveencryptcertsinstore", true);
	}
	public boolean isShowCommitButtonInVerify() {
		return getBooleanProperty("welroren.secsigner.showcommitbuttoninverify", false);
	}
	public boolean isShowSaveOcspButton() {
		return getBooleanProperty("welroren.secsigner.showsaveocspbutton", true);
	}
	public boolean isShowDisplayDocButton() {
		return getBooleanProperty("welroren.secsigner.showdisplaydocbutton", true);
	}
	public boolean isShowPrintDocButton() {
		return getBooleanProperty("welroren.secsigner.showprintdocbutton", true);
	}
	public boolean isShowReportInBrowser() {
		return getBooleanProperty("welroren.secsigner.showreportinbrowser", false);
	}
	public boolean isShowVerificationDetails() {
		return getBooleanProperty("welroren.secsigner.showverificationdetails", true);
	}
	public boolean isTimestampRequestInAdvance() {
		return getBooleanProperty("welroren.secsigner.timestamprequestinadvance", false);
	}
	public String getTitle() {
		// Read through the config field, with "SecSigner" returned when the key is absent.
		return config.getProperty("welroren.secsigner.title", "SecSigner");
	}
	public boolean isWarningIfSignatureRequiresViewing() {
		return getBooleanProperty("welroren.secsigner.warningifsignaturerequiresviewing", false);
	}
	public boolean isTimestampEnabled() {
		// Timestamp enable and mandatory are separate keys and are not combined here.
		return getBooleanProperty("welroren.timestamp", true);
	}
	public boolean isTimestampMandatory() {
		return getBooleanProperty("welroren.timestamp.mandatory", false);
	}
	public boolean isOcspEnabled() {
		// The enable key lives under welroren.verify, while the mandatory key below lives under
		// welroren.secsigner. When this one is false, isHighSecurityLevel logs a warning.
		return getBooleanProperty("welroren.verify.enableocsp", true);
	}
	public boolean isOcspMandatory() {
		return getBooleanProperty("welroren.secsigner.ocspmandatory", false);
	}
	public boolean isAutoOcspAfterTimestamping() {
		return getBooleanProperty("welroren.secsigner.autoocsp.aftertimestamping", true);
	}
	
	/* TimeStampConfig delegation */
	@Override
	public boolean isDialogDecorated() {
		// From here to the "only" section, each override forwards to the delegate instead of
		// running the inherited TimeStampConfig code. They all throw a NullPointerException if
		// initConfig has not set delegate yet. Methods taking a default pass it through unchanged.
		return delegate.isDialogDecorated ();
	}
	@Override
	public java.awt.Color getBackgroundColor() {
		return delegate.getBackgroundColor
		();
	}
	@Override
	public java.awt.Color getForegroundColor() {
		return delegate.getForegroundColor
		();
	}
	@Override
	public java.awt.Color getButtonBackgroundColor() {
		return delegate.getButtonBackgroundColor
		();
	}
	@Override
	public java.awt.Color getButtonForegroundColor() {
		return delegate.getButtonForegroundColor
		();
	}
	@Override
	public java.awt.Color getBorderColor() {
		return delegate.getBorderColor
		();
	}
	@Override
	public java.awt.Color getFrameColor() {
		return delegate.getFrameColor
		();
	}
	@Override
	public java.awt.Color getHeaderBackgroundColor() {
		return delegate.getHeaderBackgroundColor ();
	}
	@Override
	public java.awt.Color getHeaderForegroundColor() {
		return delegate.getHeaderForegroundColor ();
	}
	@Override
	public java.awt.Color getFooterBackgroundColor() {
		return delegate.getFooterBackgroundColor ();
	}
	@Override
	public java.awt.Color getFooterForegroundColor() {
		return delegate.getFooterForegroundColor
		();
	}
	@Override
	public java.awt.Color getTitleColor() {
		return delegate.getTitleColor
		();
	}
	@Override
	public int getFontSize() {
		return delegate.getFontSize ();
	}
	@Override
	public boolean isButtonBorderShown() {
		return delegate.isButtonBorderShown ();
	}
	@Override
	public java.awt.Color getLinkColor() {
		return delegate.getLinkColor
		();
	}
	@Override
	public java.awt.Color getSelectionColor() {
		return delegate.getSelectionColor
		();
	}
	@Override
	public String getFontName() {
		return delegate.getFontName
		();
	}
	@Override
	public java.awt.Color getLeftPanelBackgroundColor() {
		return delegate.getLeftPanelBackgroundColor
		();
	}
	@Override
	public java.awt.Color getLeftPanelForegroundColor() {
		return delegate.getLeftPanelForegroundColor
		();
	}
	@Override
	public java.awt.Color getInputBackgroundColor() {
		return delegate.getInputBackgroundColor
		();
	}
	@Override
	public java.awt.Color getInputForegroundColor() {
		return delegate.getInputForegroundColor
		();
	}
	@Override
	public java.awt.Color getDisabledColor() {
		return delegate.getDisabledColor
		();
	}
	@Override
	public int getTitleFontSize() {
		return delegate.getTitleFontSize
		();
	}
	@Override
	public int getHeaderHeight() {
		return delegate.getHeaderHeight
		();
	}
	@Override
	public int getFooterHeight() {
		return delegate.getFooterHeight
		();
	}
	@Override
	public int getButtonHeight() {
		return delegate.getButtonHeight
		();
	}
	@Override
	public int getButtonWidth() {
		return delegate.getButtonWidth
		();
	}
	@Override
	public boolean isStatusPanelShown() {
		return delegate.isStatusPanelShown
		();
	}
	@Override
	public boolean isHeaderShown() {
		return delegate.isHeaderShown
		();
	}
	@Override
	public boolean isFooterShown() {
		return delegate.isFooterShown
		();
	}
	@Override
	public boolean isIconShown() {
		return delegate.isIconShown
		();
	}
	@Override
	public java.awt.Color getErrorColor() {
		return delegate.getErrorColor
		();
	}
	@Override
	public int getDialogWidth() {
		return delegate.getDialogWidth
		();
	}
	@Override
	public int getDialogHeight() {
		return delegate.getDialogHeight
		();
	}
	@Override
	public int getMargin() {
		return delegate.getMargin
		();
	}
	@Override
	public boolean isBoldFontUsed() {
		return delegate.isBoldFontUsed
		();
	}
	@Override
	public java.awt.Color getHighlightColor() {
		return delegate.getHighlightColor
		();
	}
	@Override
	public java.awt.Color getShadowColor() {
		return delegate.getShadowColor
		();
	}
	@Override
	public int getPadding() {
		return delegate.getPadding
		();
	}
	@Override
	public int getRowHeight() {
		return delegate.getRowHeight
		();
	}
	@Override
	public int getColumnWidth() {
		return delegate.getColumnWidth
		();
	}
	@Override
	public java.awt.Color getLabelColor() {
		return delegate.getLabelColor
		();
	}
	@Override
	public int getIconSize() {
		return delegate.getIconSize
		();
	}
	@Override
	public java.awt.Color getTableBackgroundColor() {
		return delegate.getTableBackgroundColor
		();
	}
	@Override
	public boolean isBorderShown() {
		return delegate.isBorderShown
		();
	}
	@Override
	public java.awt.Color getTableForegroundColor() {
		return delegate.getTableForegroundColor
		();
	}
	@Override
	public boolean isLogoShown() {
		return delegate.isLogoShown
		();
	}
	@Override
	public java.awt.Color getGridColor() {
		return delegate.getGridColor
		();
	}
	@Override
	public java.awt.Color getProgressColor() {
		return delegate.getProgressColor
		();
	}
	@Override
	public int getBorderWidth() {
		return delegate.getBorderWidth
		();
	}
	@Override
	public int getSpacing() {
		return delegate.getSpacing
		();
	}
	@Override
	public int getLeftPanelWidth() {
		return delegate.getLeftPanelWidth
		();
	}
	@Override
	public int getLeftPanelHeight() {
		return delegate.getLeftPanelHeight
		();
	}
	@Override
	public boolean isProgressShown() {
		return delegate.isProgressShown
		();
	}
	@Override
	public java.awt.Color getInfoColor() {
		return delegate.getInfoColor
		();
	}
	@Override
	public java.awt.Color getSuccessColor() {
		return delegate.getSuccessColor
		();
	}
	@Override
	public boolean isBackgroundImageShown() {
		return delegate.isBackgroundImageShown
		();
	}
	@Override
	public java.awt.Color getHintColor() {
		return delegate.getHintColor
		();
	}
	@Override
	public int getLabelWidth() {
		return delegate.getLabelWidth
		();
	}
	@Override
	public boolean isTextAntialiased() {
		return delegate.isTextAntialiased
		();
	}
	@Override
	public int getTextFieldWidth() {
		return delegate.getTextFieldWidth
		();
	}
	@Override
	public java.awt.Color getMenuBackgroundColor() {
		return delegate.getMenuBackgroundColor
		();
	}
	@Override
	public boolean isSeparatorShown() {
		return delegate.isSeparatorShown
		();
	}
	@Override
	public java.awt.Color getMenuForegroundColor() {
		return delegate.getMenuForegroundColor
		();
	}
	@Override
	public int getTableRowHeight() {
		return delegate.getTableRowHeight
		();
	}
	@Override
	public int getTableWidth() {
		return delegate.getTableWidth
		();
	}
	@Override
	public int getTableHeight() {
		return delegate.getTableHeight
		();
	}
	@Override
	public int getTabHeight() {
		return delegate.getTabHeight
		();
	}
	@Override
	public boolean isLeftPanelShown() {
		return delegate.isLeftPanelShown
		();
	}
	@Override
	public boolean isTitleShown() {
		return delegate.isTitleShown
		();
	}
	@Override
	public int getMenuHeight() {
		return delegate.getMenuHeight
		();
	}
	@Override
	public int getStatusHeight() {
		return delegate.getStatusHeight
		();
	}
	@Override
	public java.awt.Color getTabBackgroundColor() {
		return delegate.getTabBackgroundColor
		();
	}
	@Override
	public java.awt.Color getTabForegroundColor() {
		return delegate.getTabForegroundColor
		();
	}
	@Override
	public int getProgressHeight() {
		return delegate.getProgressHeight
		();
	}
	@Override
	public boolean isDialogCentered() {
		return delegate.isDialogCentered
		();
	}
	@Override
	public java.awt.Color getValidColor() {
		return delegate.getValidColor
		();
	}
	@Override
	public java.awt.Color getInvalidColor() {
		return delegate.getInvalidColor
		();
	}
	@Override
	public java.awt.Color getUndeterminedColor() {
		return delegate.getUndeterminedColor
		();
	}
	@Override
	public java.awt.Color getValidBackgroundColor() {
		return delegate.getValidBackgroundColor
		();
	}
	@Override
	public java.awt.Color getInvalidBackgroundColor() {
		return delegate.getInvalidBackgroundColor
		();
	}
	@Override
	public java.awt.Color getUndeterminedBackgroundColor() {
		return delegate.getUndeterminedBackgroundColor
		();
	}
	@Override
	public java.awt.Color getSeparatorColor() {
		return delegate.getSeparatorColor
		();
	}
	@Override
	public java.awt.Color getIconColor() {
		return delegate.getIconColor
		();
	}
	@Override
	public String getLogoFile(String defaultValue) {
		// The caller's default goes to the delegate as is, so the delegate alone decides when it
		// applies.
		return delegate.getLogoFile(defaultValue);
	}
	@Override
	public java.awt.Color getCaptionColor() {
		return delegate.getCaptionColor ();
	}
	@Override
	public boolean isTooltipShown(boolean defaultValue) {
		// As with getLogoFile, the default argument is forwarded untouched. The same holds for the
		// other parameterised delegating getters below.
		return delegate.isTooltipShown(defaultValue);
	}
	@Override
	public java.awt.Color getPanelColor(java.awt.Color defaultValue) {
		return delegate.getPanelColor(defaultValue);
	}
	@Override
	public String getBackgroundImage() {
		return delegate.getBackgroundImage ();
	}
	@Override
	public int getFontStyle(int defaultValue) {
		return delegate.getFontStyle(defaultValue);
	}
	@Override
	public int getHorizontalGap(int defaultValue) {
		return delegate.getHorizontalGap(defaultValue);
	}
	@Override
	public int getVerticalGap(int defaultValue) {
		return delegate.getVerticalGap(defaultValue);
	}
	@Override
	public java.awt.Color getTextColor(java.awt.Color defaultValue) {
		return delegate.getTextColor(defaultValue);
	}
	@Override
	public java.awt.Color getAccentColor(java.awt.Color defaultValue) {
		return delegate.getAccentColor(defaultValue);
	}
	@Override
	public java.awt.Color getMarkColor(java.awt.Color defaultValue) {
		return delegate.getMarkColor(defaultValue);
	}
	@Override
	public java.awt.Color getOutlineColor(java.awt.Color defaultValue) {
		return delegate.getOutlineColor(defaultValue);
	}
	@Override
	public boolean isHelpShown(boolean defaultValue) {
		return delegate.isHelpShown(defaultValue);
	}
	@Override
	public java.awt.Color getFocusColor(java.awt.Color defaultValue) {
		return delegate.getFocusColor(defaultValue);
	}
	@Override
	public String getIconFile() {
		return delegate.getIconFile ();
	}
	@Override
	public String getStyleSheet() {
		return delegate.getStyleSheet ();
	}
	@Override
	public int getLogoWidth() {
		return delegate.getLogoWidth ();
	}
	@Override
	public int getLogoHeight() {
		return delegate.getLogoHeight ();
	}
	@Override
	public int getLineSpacing() {
		return delegate.getLineSpacing ();
	}
	@Override
	public boolean isFrameResizable() {
		return delegate.isFrameResizable ();
	}
	
	/* SecSigner only */
	public String getExcludeFileFilter() {
		// Getters from here on are not part of the delegation block; they read keys of this class
		// directly.
		return getConfigSource().getProperty("welroren.filenamefilter.exclude");
	}
	public String getProductName(String defaultValue) {
		// Uses the config field and the caller's default, so the result may differ per call site.
		return config.getProperty("welroren.secsigner.productname", defaultValue);
	}
	public Color getDialogLeftColor() {
		// Uses readColorProperty, which takes no default, unlike the getColorProperty calls
		// elsewhere in this class.
		return config.readColorProperty("welroren.dialog.left.color");
	}
	public String getEidasSignatureServerName() {
		// Name and URL of the signature server are read separately, with no default for either.
		return getConfigSource().getProperty("welroren.secsigner.eidas.signatureserver.name");
	}
	public String getEidasSignatureServerUrl() {
		return getConfigSource().getProperty("welroren.secsigner.eidas.signatureserver.url");
	}
	// Server 0 uses the key without a server number.
	private final String getTimestampServerKey(int serverNumber, String propertyName) {
		if(0 == serverNumber) {
			// With server 2 and property "url" the key becomes
			// "welroren.secsigner.timestampserver.2.url". Negative numbers get no special case and
			// produce a key such as "timestampserver.-1.url".
			return "welroren.secsigner.timestampserver." + propertyName;
		} else {
			return "welroren.secsigner.timestampserver." + serverNumber + "."
			+ propertyName;
		}
	}
	public String getTimestampServerCertFileNameKey(int serverNumber) {
		// Returns the key itself, not its value. getTimestampServerCertFileName looks up this same
		// key, so the two always agree.
		return getTimestampServerKey(serverNumber, "certfilename");
	}
	public String getTimestampServerUrl(int serverNumber) {
		// Each server getter below builds its key through getTimestampServerKey, so server 0 reads
		// the unnumbered keys.
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "url"));
	}
	public String getTimestampServerName(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "name"));
	}
	public String getTimestampServerHttpUserName(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "httpusername"));
	}
	public String getTimestampServerHttpPassword(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "httppassword"));
	}
	public String getTimestampServerKeyFileName(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "keyfilename"));
	}
	public String getTimestampServerCertFileName(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerCertFileNameKey(serverNumber));
	}
	public String getTimestampServerKeyPassword(int serverNumber) {
		return getConfigSource().getProperty(getTimestampServerKey(serverNumber, "keypassword"));
	}
	public boolean isTimestampServerSignRequest(int serverNumber, boolean defaultValue) {
		String value = getConfigSource().getProperty(getTimestampServerKey(serverNumber, "signreq"));
		// Only "on", in any letter case, gives true. Any other value that is present, such as
		// "true" or "yes", gives false, and the default applies only when the key is absent.
		if(null != value && value.equalsIgnoreCase("on")) {
		return true;
		} else {
			return null == value && defaultValue;
		}
	}
	public String getSoftwareKey() {
		// Key, certificate and holder are plain strings. Any of them being non-null makes
		// isHighSecurityLevel false.
		return getConfigSource().getProperty("welroren.secsigner.softwarekey");
	}
	public String getSoftwareCert() {
		return getConfigSource().getProperty("welroren.secsigner.softwarecert");
	}
	public String getSoftwareCertHolder() {
		return getConfigSource().getProperty("welroren.secsigner.softwarecertholder");
	}
	public String getAutoAttributeCertPath(String defaultValue) {
		return getConfigSource().getProperty("welroren.secsigner.autoattributecertpath",
				defaultValue);
	}
	public String getEncryptCertStore(String defaultValue) {
		return getConfigSource().getProperty("welroren.secsigner.encryptcertstore",
				defaultValue);
	}
	public String getWindowHeight() {
		// Width and height are returned as raw strings, while the position getters parse ints and
		// fall back to -1 when the key is absent.
		return getConfigSource().getProperty("welroren.secsigner.height");
	}
	public String getWindowWidth() {
		return getConfigSource().getProperty("welroren.secsigner.width");
	}
	public int getWindowX() {
		return getConfigSource().getIntProperty ("welroren.secsigner.x", -1);
	}
	public int getWindowY() {
		return getConfigSource().getIntProperty ("welroren.secsigner.y", -1);
	}
	public boolean isSaveExtractedOrDecryptedDocument() {
		return getBooleanProperty("welroren.secsigner.saveextractedordecrypteddocument",
				true);
	}
	public boolean isEditGivenPdfAnnotationData() {
		return getBooleanProperty ("welroren.secsigner.editgivenpdfannotationdata",
				true);
	}
	public boolean isEditPdfAnnotationDimension() {
		return getBooleanProperty("welroren.secsigner.editpdfannotationdimension",
				true);
	}
	public boolean isShowPrevButtonWhenSigning() {
		return getBooleanProperty ("welroren.secsigner.showprevbuttonwhensigning",
				true);
	}
	public String getSendVerifyRequestAccount() {
		return getConfigSource().getProperty("welroren.secsigner.sendverifyrequest.account");
	}
	
	public String getSendVerifyRequestOrgShortName() {
		return getConfigSource ().getProperty
		("welroren.secsigner.sendverifyrequest.orgshortname");
	}
	public String getSendVerifyRequestPin() {
		return getConfigSource ().getProperty
		("welroren.secsigner.sendverifyrequest.pin");
	}
	public boolean isDoNotSignTwice() {
		// Off by default; read as a flag only.
		return getBooleanProperty ("welroren.secsigner.donotsigntwice", false );
	}
	public boolean isShowAttributeCertOption() {
		// The showattributecertoption key wins. When it is absent, the attributecert key is used,
		// and when both are absent the result is true.
		return getBooleanProperty("welroren.secsigner.showattributecertoption",
				getBooleanProperty("welroren.secsigner.attributecert", true));
	}
	public int getInitSmartcardVerticalStretch() {
		// This and the margin and offset getters below use the config field, so they depend on
		// initConfig like the other layout getters.
		return config.getIntProperty ("welroren.secsigner.initsmartcardverticalstretch", 0);
	}
	public int getDialogBottomButtonMargin() {
		return config.getIntProperty ( "welroren.dialog.bottombuttonmargin", 63);
	}
	public int getDialogStatusMargin() {
		return config.getIntProperty ( "welroren.dialog.statusmargin", 29);
	}
	public int getSelectBottomVerticalOffset() {
		return config.getIntProperty ( "welroren.select.bottomverticaloffset", 7);
	}
	public String getLoadDocumentHeader(String defaultValue) {

		// Header and text take the caller's default, while descriptions have none.
		return getConfigSource().getProperty("welroren.secsigner.loaddocumentheader",
				defaultValue);
	}
	public String getLoadDocumentText(String defaultValue) {
		return getConfigSource().getProperty("welroren.secsigner.loaddocumenttext",
				defaultValue);
	}
	public String getLoadDocumentDescription(int ordinal) {
		// A negative ordinal reads the unnumbered key and 0 or more appends the number: -1 gives
		// "loaddocumentdescription", 0 gives "loaddocumentdescription.0". This differs from the
		// timestamp servers, where 0 maps to the unnumbered key.
		return getConfigSource().getProperty
		("welroren.secsigner.loaddocumentdescription" +
				(ordinal < 0 ? "" : "." + ordinal));
	}
	public boolean isEmptyDocumentsAllowed() {
		return getBooleanProperty("welroren.secsigner.allowemptydocuments", false);
	}
	public boolean isResizeable() {
		return getBooleanProperty("welroren.secsigner.resizeable", true);
	}
	public boolean isSwitchLabelPositionForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.switchlabelpositionfordocumentloading", false);
	}
	public boolean isDisableSelectWhenSigning() {
		return getBooleanProperty("welroren.secsigner.disableselectwhensigning", false);
	}
	public String getCertStackDownloadUrl() {
		// URL and name both default to built-in HTTPS addresses. Whether downloading runs at all
		// is governed by the enabled switch below, which defaults to true.
		return getConfigSource().getProperty("welroren.secsigner.certstackdownload.url", "https://www.vendor.example/dev/certs/cgi-bin/getCertStack.py");
	}
	public String getCertStackDownloadName() {
		return getConfigSource().getProperty("welroren.secsigner.certstackdownload.name", "https://www.vendor.example/dev/certs/cgi-bin/getCertStackName.py");
	}
	public boolean isCertStackDownloadConfirm() {
		return getBooleanProperty("welroren.secsigner.certstackdownload.confirm", true );
	}
	public boolean isCertStackDownloadAcknowledge() {
		return getBooleanProperty("welroren.secsigner.certstackdownload.acknowledge", true );
	}
	public boolean isCertStackDownloadEnabled() {
		return getBooleanProperty("welroren.secsigner.certstackdownload.enabled", true );
	}
	
	public String getAlgoCatDownloadUrl() {
		// Same pattern as the certificate stack download: URL and name default to built-in
		// addresses, and a separate switch enables the download.
		return getConfigSource().getProperty("welroren.secsigner.algocatdownload.url", "https://www.vendor.example/dev/algocat/cgi-bin/getAlgoCat.py");
	}
	
	public String getAlgoCatDownloadName() {
		return getConfigSource().getProperty("welroren.secsigner.algocatdownload.name","https://www.vendor.example/dev/algocat/cgi-bin/getAlgoCatName.py");
	}
	
	public boolean isAlgoCatDownloadEnabled() {
		return getBooleanProperty("welroren.secsigner.algocatdownload.enabled", true);
	}
	public boolean isAssumeCalledBySecArchive() {
		// Read through the config field with getBooleanPropertyFrom, defaulting to false.
		return getBooleanPropertyFrom (config, "welroren.secsigner.assumecalledbysecarchive", false);
	}
	public String getReportDir() {
		return getConfigSource().getProperty("welroren.secsigner.reportdir");
	}
	public boolean isSiggFontSmall() {
		return getBooleanPropertyFrom (config, "welroren.select.siggfontsmall", true);
	}
	public boolean isShowPathForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.showpathfordocumentloading", false );
	}
	public boolean isDeleteOptionForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.deleteoptionfordocumentloading", false);
	}
	public boolean isShowOptionForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.showoptionfordocumentloading", false);
	}
	public boolean isReplaceLabelForDocumentLoading() {
		return getBooleanProperty ("welroren.secsigner.replacelabelfordocumentloading", true);
	}
	public boolean isLabelBorderForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.labelborderfordocumentloading", true);
	}
	public boolean isAlterDescriptionForDocumentLoading(int ordinal) {
		// The ordinal is always appended, with no negative case: ordinal 2 gives
		// "alterdescriptionfordocumentloading.2" and -1 gives ".-1".
		return getBooleanProperty("welroren.secsigner.alterdescriptionfordocumentloading." + ordinal, false );
	}
	public boolean isReturnEmptyRecordsForDocumentLoading() {
		return getBooleanProperty("welroren.secsigner.returnemptyrecordsfordocumentloading", true);
	}
	// Returns false if the given extension is listed in the embedded signature extensions.
	public boolean isNotEmbeddedSignatureExtension(String extension) {
		String extensions =
				getConfigSource().getProperty("welroren.secsigner.embeddedsignatureextension");
		// An absent list means no extension counts as embedded, so the answer is true.
		if (null == extensions) {
			return true;
		}
		// Dots are removed from the extension too, so ".pdf" and "pdf" compare the same.
		extension = StringUtils.replace (extension, ".", "");
		// remove spaces and dots in the extension list
		extensions = StringUtils.replace (extensions, ".", "");
		extensions = StringUtils.replace (extensions, " ", "");
		// replace separators with commas to ensure uniform handling
		extensions = StringUtils.replace (extensions, ";", ",");
		// A list made only of dots and spaces is empty after cleaning, which also gives true.
		if (extensions.length() == 0) {
			return true;
		}
		// Walks the comma-separated entries front to back, comparing each one case-insensitively.
		// For example, ".p7m; .PDF" becomes "p7m,PDF": with extension "pdf", "p7m" does not match,
		// the rest "PDF" has no comma, and the comparison after the loop returns false.
		int which = extensions.indexOf(",");
		// The loop runs only while a comma sits past index 0. A remainder starting with a comma
		// ends it, and the whole remainder is then compared in one piece below.
		while (which > 0) {
			if (extensions.substring(0, which).equalsIgnoreCase(extension)) {
				return false;
			} else {
				extensions = extensions.substring(which + 1);
				which = extensions.indexOf(",");
			}
		}
		// The last entry, or the whole list when it has no comma, is compared here.
		if (extensions.equalsIgnoreCase(extension)) {
			return false;
		} else {
			return true;
		}
	}
	public boolean isCheckOldSignatures() {
		// Checking old signatures defaults to true and is read as a plain flag.
		return getBooleanProperty("welroren.secsigner.checkoldsignatures", true);
	}
	public boolean isDisplayCardNumber() {
		return getBooleanProperty("welroren.secsigner.displaycardnumber", false);
	}
	public boolean isPdfAnnotationOnNewPageWarning() {
		return getBooleanProperty("welroren.secsigner.pdfannotationonnewpagewarning", true);
	}
	public boolean isMailExeSignaturesSend() {
		// The send switch defaults to false, and the recipient, subject and body default to empty
		// strings rather than to no value.
		return getBooleanProperty("welroren.secsigner.mail.exe.signatures.send", false );
	}
	public String getExeMailSignaturesTo() {
		return getConfigSource().getProperty("welroren.secsigner.exe.mail.signatures.to", "");
	}
	public String getExeMailSignaturesSubject() {
		return getConfigSource().getProperty("welroren.secsigner.exe.mail.signatures.subject", "");
	}
	public String getExeMailSignaturesBody() {
		return getConfigSource().getProperty("welroren.secsigner.exe.mail.signatures.body", "");
	}
	public String getExeMailSignaturesRundll() {
		// The helper program name defaults to "rundll32" and is returned as stored.
		return getConfigSource().getProperty("welroren.secsigner.exe.mail.signatures.rundll", "rundll32" );
	}
	public boolean isRemoveDocumentAfterPdfSignature() {
		return getBooleanProperty("welroren.secsigner.removedocumentafterpdfsignature", false);
	}
	public boolean isScreenSizeFromGraphicsEnvironment() {
		return getBooleanProperty("welroren.secsigner.getscreensizefromgraphicsenvironment", true);
	}
	public boolean isSoftKeyFileMustExist() {
		// Off by default; read independently of isSoftwareKeyAllowed.
		return getBooleanProperty("welroren.secsigner.softkeyfilemustexist", false);
	}
	public String getLicence() {
		return getConfigSource().getProperty("welroren.secsigner.licence");
	}
	public boolean isSignStreamFromFileName() {
		return getBooleanProperty("welroren.secsigner.sign.streamfromfilename", false);
	}
	public boolean isCardNeedsPin() {
		// Defaults to true, unlike most switches in this class.
		return getBooleanProperty("welroren.secsigner.cardneedspin", true);
	}
	public int getExePreselectedFormat() {
		// The format number is returned as an int with no range check; the default applies only
		// when the key is absent.
		return getConfigSource().getIntProperty("welroren.secsigner.exe.preselectedformat",
				2);
	}
	public boolean isOfferPropertiesFileChoice() {
		// This key lies outside the secsigner namespace, like the encryption allow key.
		return getBooleanProperty("welroren.offerpropertiesfilechoice", false);
	}
}
