package welroren.secsignersigg;

import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Validates certificate paths with the JDK's PKIX implementation, from the
 * trusted certificates given at construction over the certificates added
 * later (e.g. those a signature carries).
 */
public class CertPathValidator
{
    private final Vector<DssCertificate> trusted = new Vector<DssCertificate>();
    private final Vector<DssCertificate> known = new Vector<DssCertificate>();


    public CertPathValidator (DssCertificate[] trustedCertificates)
    {
        trusted.addAll(List.of(trustedCertificates));
    }


    /** Adds certificates that may complete paths; they are not trusted. */
    public void addCertificates (DssCertificate[] certificates)
    {
        if (null != certificates)
            known.addAll(List.of(certificates));
    }


    /** @return the trusted and added certificates with the subject that fit the options, maybe none */
    public DssCertificate[] findCertificates (X500Principal subject, CertPathValidatorOptions options)
    {
        Vector<DssCertificate> found = new Vector<DssCertificate>();
        for (DssCertificate c : all())
            if (c.getSubject().equals(subject) && (null == options || options.matches(c.getX509Certificate())))
                found.add(c);
        return found.toArray(new DssCertificate[found.size()]);
    }


    /**
     * Validates the certificate's path to a trusted certificate.
     * @param date the time to validate at, null for now
     * @param validity false to accept a certificate outside its validity period
     * @param revocation check revocation, from CRLs and OCSP as the search flags allow
     * @return 1 valid, 0 invalid, -1 undecided (revocation status unknown)
     */
    public int validate (DssCertificate cert, Date date, Vector<String> messages, Vector<String> details,
        Vector<PathValidationResult> results, Vector<ValidationEvent> events, boolean validity, boolean revocation,
        boolean searchCrls, boolean searchOcsp)
    {
        X509Certificate x = cert.getX509Certificate();
        Date at = !validity ? x.getNotBefore() : null == date ? new Date() : date;
        int result = 0;
        String reason = null;
        if (trusted.contains(cert))
        {
            result = at.before(x.getNotBefore()) || at.after(x.getNotAfter()) ? 0 : 1;
            reason = result == 1 ? null : "certificate not valid at " + at;
        }
        else
            try
            {
                Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
                for (DssCertificate t : trusted)
                    anchors.add(new TrustAnchor(t.getX509Certificate(), null));
                X509CertSelector target = new X509CertSelector();
                target.setCertificate(x);
                PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
                Vector<X509Certificate> store = new Vector<X509Certificate>();
                for (DssCertificate c : known)
                    store.add(c.getX509Certificate());
                store.add(x);
                params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(store)));
                params.setDate(at);
                params.setRevocationEnabled(false);
                CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
                PKIXCertPathBuilderResult built = (PKIXCertPathBuilderResult)builder.build(params);
                CertPath certPath = built.getCertPath();
                if (revocation)
                {
                    PKIXRevocationChecker checker = (PKIXRevocationChecker)builder.getRevocationChecker();
                    if (!searchOcsp)
                        checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.NO_FALLBACK));
                    else if (!searchCrls)
                        checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.NO_FALLBACK));
                    PKIXParameters check = new PKIXParameters(anchors);
                    check.setCertStores(params.getCertStores());
                    check.setDate(at);
                    check.addCertPathChecker(checker);
                    java.security.cert.CertPathValidator.getInstance("PKIX").validate(certPath, check);
                }
                result = 1;
            }
            catch (java.security.cert.CertPathValidatorException e)
            {
                result = e.getReason() == java.security.cert.CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS ? -1 : 0;
                reason = e.getMessage();
            }
            catch (GeneralSecurityException e)
            {
                reason = e.getMessage();
            }
        PathValidationResult r = new PathValidationResult(result, reason);
        Logger.logTrace("Validation of " + x.getSubjectX500Principal() + ": " + r);
        if (null != results)
            results.add(r);
        if (null != messages)
            messages.add("Certificate " + x.getSubjectX500Principal().getName() + ": " + r);
        if (null != details)
            details.add(x.toString());
        return result;
    }


    private Vector<DssCertificate> all()
    {
        Vector<DssCertificate> all = new Vector<DssCertificate>(trusted);
        all.addAll(known);
        return all;
    }
}
