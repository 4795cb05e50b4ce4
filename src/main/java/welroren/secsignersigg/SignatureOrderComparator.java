/*
 * Orders signatures by signing date, earliest first; undated signatures sort before dated ones,
 * and two undated signatures compare as equal.
 */
package welroren.secsignersigg;

import java.util.Comparator;
import java.util.Date;

public class SignatureOrderComparator implements Comparator<PdfSignature> {

	@Override
	public int compare(PdfSignature sig0, PdfSignature sig1) {
		Date d0 = sig0.getSigningDate();
		Date d1 = sig1.getSigningDate();
		if (d0 == null)
			return d1 == null ? 0 : -1;
		if (d1 == null)
			return 1;
		return d0.compareTo(d1);
	}

	@Override
	public boolean equals(Object other) {
		return false;
	}
}
