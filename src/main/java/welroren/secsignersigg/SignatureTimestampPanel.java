/*
 * Timestamps each signature in the signing context as one wizard page. One timestamp request is
 * built per signature record from that record's single signer digest and a random nonce. If
 * signing is on, the first signer signs the requests after PIN or pin pad entry. The requests are
 * then sent one by one to the configured URL, and each timestamp token whose signer certificate
 * verifies is embedded back into its record. loadData must run before onShow, because it sets the
 * session and builds every component. The arrays and vectors below are parallel by index with the
 * signature records, and setState switches the visible widget groups between a busy state, a
 * PIN/start state and a result state.
 */
package welroren.secsignersigg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Wizard page that holds the request, response and widget state shared by the layout code, the
 * background threads and the button handler.
 */
public class SignatureTimestampPanel
extends WizardPanel
{
  // timestamp server URL
  private String url = null;
  /**
   * Set in loadData from the signing context. SignThread keeps its own session field, which
   * shadows this one inside the thread.
   */
  private SigningSession session;
  /**
   * True when the context has a forward target or the configuration asks for direct mode. When
   * true, onStart moves straight to the next page and the next button gets different images.
   */
  private boolean directMode = false;
  // sign the timestamp requests before sending them
  private boolean signing = false;
  
  /**
   * Rebuilt by buildRequests on every onShow. Index i always refers to signature record i.
   */
  private SignableObject[] requests;
  /**
   * Digest of signature record i, handed to the timestamp client together with request i.
   */
  private Vector<byte[]> digests;
  /**
   * Nonce placed into request i and handed to the client again with that request.
   */
  private Vector<BigInteger> nonces;
  /**
   * Filled by sendTimestampRequests in request order. Null until the first send, which
   * verifyResponses reports as an error.
   */
  private Vector<TimeStampResponse> responses;

  private TextPanel statusText = new TextPanel();
  private IconLabel leftArrow = new IconLabel();
  private JLabel statusLabel = new JLabel();
  private JLabel resultLabel = new JLabel();
  private ImageButton saveButton;
  private ImageButton detailsButton;
  private ImageButton detailsButtonBottom;
  private JScrollPane resultScroll = new JScrollPane();
  private JTextArea resultArea = new JTextArea();

	private IconLabel waitIcon = new IconLabel();
  private TextPanel headerText = new TextPanel();
  private IconLabel rightArrow = new IconLabel();
  private ImageButton timestampButton;
  private JLabel pinLabel = new JLabel();
  private JTextArea requestArea = new JTextArea();
  private JScrollPane requestScroll = new JScrollPane();
  private JPasswordField pinField = new JPasswordField();
  
  public SignatureTimestampPanel(String url, boolean signing)
  {
    this.url = url;
    this.signing = signing;
  }

	@Override
  public void loadData()
	{
	  session = getSigningContext().getSession();
	  // Reads the session's configuration, so the session must be assigned on the line above
	  // first.
	  directMode = null != getSigningContext().getForwardTarget() || session.getConfig().isDirectMode();
		super.loadData();
		buildLayout();
	}

	private final void buildLayout()
  {
    saveButton = GuiFactory.createImageButton("gfx/b_dokument_speichern_off.gif", "gfx/b_dokument_speichern_on.gif", getString(91000009), 71);
    detailsButton = GuiFactory.createImageButton("gfx/b_details_off.gif", "gfx/b_details_on.gif", getString(91000008), 71);
    detailsButtonBottom = GuiFactory.createImageButton("gfx/b_details_off.gif", "gfx/b_details_on.gif", getString(91000008), 71);
    timestampButton = GuiFactory.createImageButton("gfx/b_zeitstempelanfrage_signieren_off.gif", "gfx/b_zeitstempelanfrage_signieren_on.gif", getString(91000036), 189);
    // With no URL the error dialog appears, but the layout is still built so the page can be
    // shown.
    if (url == null)
	  {
	    session.getDialogFactory().createDialog(getParentWindow(),
	                  getString(90000003) + "no URL defined").setVisible(true);
	    statusText.setText(getString(90000003));
	  }
    // Layout -------------------------------------------------------------	  
	  this.setLayout(null);
    // Layout is absolute, so every component below is placed with fixed pixel bounds inside this
    // 584 by 450 area.
    this.setSize(584, 450);
		
		leftArrow.setBounds(0, 43, 10, 12);
		add(leftArrow);
    headerText.setText(getString(10050001));
    headerText.setFont(labelFont);
    headerText.setBounds(21, 41, 439, 18);
    add(headerText);
		detailsButton.setLocation(472, 39);
		add(detailsButton);
		requestScroll.setBounds(15, 62, 535, 74);
		add(requestScroll);
		requestArea.setFont(textFont);
	  requestArea.setEditable(false);
		requestScroll.getViewport().add(requestArea);
    statusText.setLayout(null);
    statusText.setFont(labelFont);
    statusText.setBounds(15, 144, 535, 69);
    add(statusText);

    pinLabel.setText("PIN:");
    pinLabel.setFont(labelFont);
    pinLabel.setBounds(406, 212, 36, 24);
    add(pinLabel);
    pinField.setFont(labelFont);
    pinField.setBounds(451, 213, 96, 23);
    add(pinField);

    timestampButton.setLabel(getString(10050002));
    timestampButton.setLocation(361, 242);
    add(timestampButton);
    
    rightArrow.setBounds(0, 287, 10, 12);
		add(rightArrow);
    statusLabel.setBounds(15, 281, 205, 24);
    statusLabel.setText(getString(10060007));
		add(statusLabel);
		resultLabel.setText("...");
		resultLabel.setFont(labelFont);
		resultLabel.setBounds(221, 281, 223, 24);
		add(resultLabel);
		waitIcon.setBounds(446, 283, 16, 16);
		add(waitIcon);
		detailsButtonBottom.setLocation(464, 283);
		add(detailsButtonBottom);
		resultScroll.setOpaque(true);
		resultScroll.setBounds(12, 307, 540, 73);
		add(resultScroll);
		resultArea.setEditable(false);
		resultArea.setFont(textFont);
		resultArea.setBounds(0, 0, 537, 69 + 168);
		resultScroll.getViewport().add(resultArea);
		saveButton.setLocation(15, 400);
		add(saveButton);

	  ImageLoader imageLoader = GuiFactory.getImageLoader();
	  // In direct mode the next button gets replacement images and label. Otherwise only its width
	  // is set to 60.
	  if (directMode)
	    GuiFactory.setButtonImages("gfx/b_weiter_off.gif", "gfx/b_weiter_on.gif", getNextButton(), getString(91000032), 71);
	  else
	    GuiFactory.setButtonWidth(getNextButton(), 60);
	  leftArrow.setImageLoader(imageLoader);
	  leftArrow.setImage("gfx/pfeil.gif");
	  rightArrow.setImageLoader(imageLoader);
	  rightArrow.setImage("gfx/pfeil.gif");
	  waitIcon.setImageLoader(imageLoader);
	  waitIcon.setImage("gfx/i_waiting.gif");
	  statusText.setForeground(labelColor);
    statusLabel.setForeground(labelColor);
    resultLabel.setForeground(labelColor);
    headerText.setForeground(labelColor);
    pinLabel.setForeground(labelColor);
		// One handler serves all four buttons and tells them apart by event source.
		ButtonHandler buttonHandler = new ButtonHandler();
    saveButton.addActionListener(buttonHandler);
    timestampButton.addActionListener(buttonHandler);
    detailsButton.addActionListener(buttonHandler);
    detailsButtonBottom.addActionListener(buttonHandler);
  }

  @Override
  public void onShow()
	{
   super.onShow();
   // State 0 hides both the start group and the result group while the requests are being built.
   setState(0);
   try
   {
     // Init. for a new tsp request
     buildRequests();
     // Reached only when every request was built. On failure the catch below falls back to state
     // 0.
     setState(1);
   }
   catch (Exception exc)
   {
     Logger.logException(exc);
     setState(0);
     session.getDialogFactory().createDialog(getParentWindow(),
                   getString(90000016) + exc.getMessage()).setVisible(true);
   }
   // Unsigned requests need no PIN, so sending starts right away with no pin pad and a null PIN,
   // without waiting for the timestamp button.
   if (!signing)
    startSigningThread(false, null, session);
  }

  /**
   * Maps 0 to busy, 1 to start and 2 to result. For example, state 1 with signing on and no pin
   * pad gives startState true and busyState false, so the PIN label and field show and take focus.
   * With a pin pad, busyState is true, the PIN widgets stay hidden and the status uses the first
   * of the two message ids. State 1 without signing leaves every group hidden.
   */
  private final void setState(int state)
  {
    boolean busyState = false;
    boolean startState = false;
    boolean resultState = false;
  
    if (state == 0)
    {
      // start state
      busyState = true;
    }
    else if (state == 1)
    {
      if (signing)
      {
        pinField.setText("");
        startState = true;
        busyState = isPinPadUsed();
        statusText.setText(formatString((busyState ? 10050014 : 10050017), getString(10050015)));
      }
    }
    else if (state == 2)
    {
      // result state
      resultState = true;
    }
  
    leftArrow.setVisible(startState);
    requestScroll.setVisible(startState);
    detailsButton.setVisible(startState);
    headerText.setVisible(startState);
    statusText.setVisible(startState);
    timestampButton.setVisible(startState);

    // Always hidden here, whatever startState says. The request text becomes visible only through
    // the details button toggle.
    requestScroll.setVisible(false);
    pinLabel.setVisible(startState && !busyState);
    pinField.setVisible(startState && !busyState);
    if (startState && !busyState)
    {
      requestFocusOn(pinField);
    }

    rightArrow.setVisible(resultState);
    resultLabel.setVisible(resultState);
    saveButton.setVisible(resultState);
    detailsButtonBottom.setVisible(resultState);
    statusLabel.setVisible(resultState);
    waitIcon.setVisible(resultState);
    // The result text likewise starts hidden and is shown only through the bottom details toggle.
    resultScroll.setVisible(false);
  }

  // CONTROLLER HELPER ROUTINES
  private final SigningContext getSigningContext()
  {
    // The controller must be a SigningContext, otherwise this cast throws ClassCastException.
    return (SigningContext) super.getController();
  }

  /**
   * Called from the timestamp button. It checks the PIN and then hands off to the background
   * thread.
   */
  private final void startSigning()
  {
    SigningSession session = getSigningContext().getSession();
    String pin = pinField.getText().trim();
    boolean pinPad = isPinPadUsed();
    // The PIN is trimmed first, so an entry of only spaces counts as empty and is rejected when no
    // pin pad is in use.
    if (!pinPad && 0 == pin.length())
    {
      this.session.getDialogFactory().createDialog(getParentWindow(),
                        getString(90000017)).setVisible(true);
      requestFocusOn(pinField);
      return;
    }
    startSigningThread(pinPad, pin, session);
  }

  /**
   * True only when the configuration enables pin pads and the first signer reports one. Any
   * exception from the signer lookup is logged, and the result is then false.
   */
  private final boolean isPinPadUsed()
  {
    boolean pinPad = false; 
    boolean pinPadEnabled = session.getConfig().isPinPadUsed();
    try
    {
      Signer[] signers = session.getSigners();
      if (signers != null && signers.length > 0)
      {
        pinPad = pinPadEnabled && signers[0].hasPinPad();
      }
    }
    catch (Exception exc)
    {
      Logger.logException(exc);
    }
    return pinPad;
  }

  private final void startSigningThread(boolean pinPad, String pin, SigningSession session)
  {
    // Each call creates a new daemon thread, so a second click while a send is running starts a
    // second send.
    new SignThread(pinPad, pin, session).start(); 
  }

  // timestamping
  private final void buildRequests()
    throws SecPkiStatusException
  {
    SignatureRecord[] records = getSigningContext().getSignatureRecords();
    StringBuffer buff = new StringBuffer();
    // One SecureRandom instance supplies the nonces for all requests in this build.
    Random random = new SecureRandom();
    try
    {
      requests = new SignableObject[records.length];
      digests = new Vector<byte[]>();
      nonces = new Vector<BigInteger>();
      for (int i = 0; i < records.length; i++)
      {
        SignatureRecord record = records[i];
        CmsSignedData signature =
          new CmsSignedData(record.getSignature());
        // Only single-signer CMS data is accepted. The exception is caught by the outer catch
        // below and rethrown with the generic build message.
        if (signature.getSignerCount() != 1)
        {
          throw new SecPkiStatusException("Timestamping of multi-signatures not supported.");
        }
        // The digest and its algorithm are taken from the one signer info, and both go into the
        // request.
        SignatureDigest signatureDigest = new SignatureDigest();
        signatureDigest.setSignerInfo(signature.getSignerInfo(0));
        byte[] digest = signatureDigest.getDigest();
        digests.add(digest);
        BigInteger nonce;
        try
        {
          // An 80-bit nonce is uniform in the range 0 to 2^80 - 1.
          nonce = new BigInteger(80, random);
        }
        catch (Exception exc)
        {
          Logger.logMessage("nonce random error, using i instead: " + exc);
          Logger.logException(exc);
          // Fallback nonces are the record indices, for example 0, 1 and 2 for three records.
          nonce = BigInteger.valueOf(i);
        }
        nonces.add(nonce);
        TimeStampRequest request = new TimeStampRequest(digest, signatureDigest.getDigestAlgorithm(), nonce);
        requests[i] = new SignableObject(request.getEncoded());
        // Text form of each request, collected for the request area.
        buff.append(request.toString()).append(System.getProperty("line.seperator", "\n"));
      }
    }
    catch (Exception exc)
    {
      Logger.logException(exc);
      throw new SecPkiStatusException("Cannot build TS req: " + exc);
    }
    // Caret at 0 scrolls the view to the first request.
    requestArea.setText(buff.toString());
    requestArea.setCaretPosition(0);
  }


  private final void sendTimestampRequests(SigningSession session, String pin)
    throws SecPkiStatusException
  {
    boolean pinPad = pin == null;
    try
    {
      if (signing)
      {
        try
        {
          // Every request is marked for signing, and the whole batch is then signed in one call by
          // the first signer. A null PIN is passed through unchanged for the pin pad case. If
          // there are no signers, no request is signed.
          int size = null == requests ? 0 : requests.length;
          for (int c = 0; c < size; c++)
            requests[c].setSignRequested(true);
          Signer[] signers = session.getSigners();
          if (signers != null && signers.length > 0)
          { 
            signers[0].sign(requests, pin, null, null, null);
          }
        }
        catch (Exception exc)
        {
          Logger.logException(exc);
          throw new SecPkiStatusException("Timestamp req sign failed: " + exc);
        }
      }
      else
      {
        // unsigned requests: take the content as it is
        for (int c = 0; c < requests.length; c++)
        {
          SignableObject obj = requests[c];
          obj.setSignedContent(obj.getContent()); 
        }
      }
      // A fresh vector is used per send. An exception at request i stops the loop, so later
      // requests are not sent.
      responses = new Vector<TimeStampResponse>();
      for (int i = 0; i < requests.length; i++)
	    {
        byte[] requestElement = requests[i].getEncoded();
	      // A new connector and client are created per request, with no HTTP user name or
	      // password.
	      HttpConnector proxy = new HttpConnector(new RandomSource(new SecureRandom()));
	      String httpUserName = null;
	      String httpPassword = null;
        int connectTimeout = this.session.getConfig().getConnectTimeout();
        int readTimeout = this.session.getConfig().getReadTimeout();
        TimeStampClient client = new TimeStampClient(proxy,
                                                     connectTimeout,
                                                     readTimeout,
                                                     this.session.getConfig());
        // Request i is sent together with digest i and nonce i from buildRequests.
        TimeStampResponse response =
          client.requestTimeStamp(requestElement, digests.get(i), nonces.get(i),
                                  url, httpUserName, httpPassword);
	      responses.add(response);
	    }
    }
    catch (Exception exc)
    {
      Logger.logException(exc);
      throw new SecPkiStatusException("Timestamp req send failed: " + exc);
    }
  }

  /**
   * Returns true only when every response's signer certificate verifies with code 1 and the result
   * display succeeds. For example, with three responses where the second certificate fails,
   * records 0 and 2 still receive their tokens, the invalid-result exception is thrown and caught,
   * and false is returned after the display.
   */
  private final boolean verifyResponses(SigningSession session)
  {
    if (responses == null)
    {
      this.session.getDialogFactory().createDialog(getParentWindow(), getString(90000008)).setVisible(true);
      return false;
    }
    Vector messages = new Vector();
    TimeStampResponse response = null;
    boolean ret = true;
    boolean valid = true;
    try
    {
      SignatureRecord[] records = getSigningContext().getSignatureRecords();
      for (int c = 0; c < responses.size(); c++)
      {
        response = responses.get(c);
        DssCertificate timeStampCert =
          response.getSignerCertificate();
        boolean certValid = false; 
        if (null != timeStampCert)
        {
          // Check the certificate
          Vector details = new Vector();
          String signatureValidMsg = getString(90000076);
          messages.addElement(signatureValidMsg + getString(10050010) +
                              timeStampCert.getSubject().getCommonName() +
                              getString(10050011));
          CertificateVerifier verificationHelper = this.session.getVerificationHelper();
          boolean checkValidity = true;
          boolean checkRevocation = true;
          boolean searchCrls = false;
          boolean searchOcsp = false;
          // The verifier is given the certificates carried in the response token before the signer
          // certificate is checked against the response time.
          verificationHelper.setCertificates(response.getToken().getCertificates(0));
          int sigCode = verificationHelper.verify(timeStampCert,
                                                   response.getTime(), messages, details,
                                                   checkValidity, checkRevocation,
                                                   searchCrls, searchOcsp);
          // An undecided result (-1) is checked once more, but only when offline mode is allowed.
          // Any code other than 1 counts as invalid.
          if (sigCode == -1 && this.session.isOfflineModeAllowed())
          {
            // undecided result in offline mode: check once more
            sigCode = verificationHelper.verify(timeStampCert,
                                                     response.getTime(), messages, details,
                                                     checkValidity, checkRevocation,
                                                     searchCrls, searchOcsp);
          }
          certValid = (1 == sigCode);
        }
        valid = valid && certValid;
        if (certValid)
        {
          // attach the timestamp to the signature
          CmsSignedData signature =
            new CmsSignedData(records[c].getSignature());
          // The token is added to signer 0 of record c, and the re-encoded CMS replaces the stored
          // signature.
          signature.addTimeStampToken(response.getToken(), 0);
          records[c].setSignature(signature.getEncoded());
        }
      }
      if (!valid)
        throw new SecPkiStatusException(getString(90000077));
    }
    catch(Exception exc)
    {
      valid = false;
      Logger.logException(exc);
      this.session.getDialogFactory().createDialog(getParentWindow(),
                    getString(90000003) + exc.getMessage()).setVisible(true);
      statusText.setText(getString(90000003));
    }
    finally
    {
      // The invalid icon is always set first. Only a status 0 response in the display step below
      // replaces it with the valid icon.
      waitIcon.setImage("gfx/i_nicht_gueltig.gif");
    }

    // The display uses only the last response processed by the loop above.
    if (null != response)
    {
    try
    {
      // Status 0 shows the response time. Any other status shows the error text.
      switch (response.getStatus())
      {
      case 0:
        resultLabel.setText(response.getTime().toString());
        statusText.setText(getString(10070012));
        waitIcon.setImage("gfx/i_gueltig.gif");
        break;
      default:
        statusText.setText(getString(90000003));
        break;
      }
  
      // The result text is a header, one line per verification message, a separator string and
      // then the full text of the response.
      StringBuffer verify = new StringBuffer();
      verify.append(getString(10090008));
      for (int i = 0; i < messages.size(); i++)
        verify.append(((String) messages.elementAt(i)).toString() + '\n');
      verify.append(getString(10070015));
      verify.append(response.toString());
      resultArea.setText(verify.toString());
      resultArea.setCaretPosition(0);
      ret = valid;
    }
    catch (Exception exc)
    {
      Logger.logException(exc);
      this.session.getDialogFactory().createDialog(getParentWindow(),
                    getString(90000003) + exc.getMessage()).setVisible(true);
      statusText.setText(getString(90000003));
      ret = false;
    }
    }
    return ret;
  }

  @Override
  protected void onStart()
  {
    // Outside direct mode the navigation buttons are hidden, an indeterminate progress bar takes
    // the next button's bounds, and the context connects on a separate thread.
    if (directMode)
    {
      goNext();
    }
    else
    {
      getNextButton().setVisible(false);
      getBackButton().setVisible(false);
      cancelButton.setVisible(false);
      JProgressBar progressBar = new JProgressBar();
      progressBar.setIndeterminate(true);
      progressBar.setBounds(getNextButton().getBounds());
      add(progressBar);
      new ConnectThread().start();
    }
  }

  /**
   * Runs the context connection off the calling thread. A failure is logged and shown in a dialog.
   */
  class ConnectThread
  extends Thread
  {
    public void run()
    {
      try
      {
          getSigningContext().connect();
      }
      catch (Exception exc)
      {
        Logger.logException(exc);
        session.getDialogFactory().createDialog(getParentWindow(),
                      getString(10330003) + exc.getMessage()).setVisible(true);
      }
    }
  }

  private class SignThread
  extends Thread
  {
    private boolean pinPad;
    private String pin;
    private SigningSession session;

    SignThread(boolean pinPad, String pin, SigningSession session)
  	{
  		// As a daemon, this thread does not keep the JVM running by itself.
  		setDaemon(true);
      this.pinPad = pinPad;
      this.pin = pin;
      this.session = session;
  	}
  	
  	public void run()
  	{
      // Buttons are hidden while sending and are restored in the finally block, whether sending
      // succeeds or fails.
      detailsButton.setVisible(false);
      detailsButtonBottom.setVisible(false);
      timestampButton.setVisible(false);
      leftNavButton.setVisible(false);
      rightNavButton.setVisible(false);
  
      // The status text is restored in the finally block, before verifyResponses writes its own
      // text.
      String oldText = statusText.getText();
      statusText.setText(getString(10070001));
      try
      {
        if (pinPad)
        {
          sendTimestampRequests(session, null);
        }
        else
        {
          sendTimestampRequests(session, pin);
        }
      }
	    catch (SecPkiStatusException exc)
	    {
	      Logger.logException(exc);
        // Going back to state 1 clears the PIN so the user can retry. The finally block still runs
        // before the return.
        setState(1);
	      SignatureTimestampPanel.this.session.getDialogFactory().createDialog(getParentWindow(),
	                    getString(90000003) + ": " + exc.getMessage()).setVisible(true);
        return;
	    }
      catch(Exception exc)
      {
        setState(1);
        SignatureTimestampPanel.this.session.getDialogFactory().createDialog(getParentWindow(),
                     getString(90000011) + exc.getMessage()).setVisible(true);
        return;
      }
      finally
      {
        detailsButton.setVisible(true);
        detailsButtonBottom.setVisible(true);
        timestampButton.setVisible(true);
    	  statusText.setText(oldText);
    	  leftNavButton.setVisible(true);
    	  rightNavButton.setVisible(true);
      }
      // Verification runs only after a send without exceptions. Success leads to the result state,
      // and failure leads back to the PIN state.
      if (!verifyResponses(session))
      {
        setState(1);
 	    }
 	    else
      {
 	      setState(2);
 	    }
 	  }
 	}

  /**
   * Dispatches clicks to save, timestamp or one of the two visibility toggles.
   */
  class ButtonHandler
  implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      Object source = e.getSource();
      if (source == saveButton)
      {
        saveResult();
      }
      else if (source == timestampButton)
      {
        startSigning();
      }
      else if (source == detailsButton)
      {
        toggleRequestArea();
      }
      else if (source == detailsButtonBottom)
      {
        toggleResultArea();
      }
    }
  }

  private final void saveResult()
  {
    // The button is disabled while the signatures are saved and enabled again afterwards.
    saveButton.setEnabled(false);
    getSigningContext().saveSignatures(getParentWindow());
    requestFocusOn(getNextButton());
    saveButton.setEnabled(true);
  }

  private final void toggleResultArea()
  {
    // Flips visibility, so each click alternates between showing and hiding the result text.
    resultScroll.setVisible(!resultScroll.isVisible());
  }
  
  private final void toggleRequestArea()
  {
    requestScroll.setVisible(!requestScroll.isVisible());
  }

}
