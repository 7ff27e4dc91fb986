package in.nic.eoffice.dst.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSTypedData;

/**
 * CMS content read from a stream, such as the byte range of a PDF to be signed. The stream can be
 * written out once.
 */
public class CMSProcessableInputStream implements CMSTypedData {

	private final InputStream in;

	public CMSProcessableInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public Object getContent() {
		return in;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		// The stream is read to its end and then closed, so the content can be written only once.
		in.transferTo(out);
		in.close();
	}

	@Override
	public ASN1ObjectIdentifier getContentType() {
		return CMSObjectIdentifiers.data;
	}
}
