package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import in.nic.eoffice.dst.util.DSTUtil;

import org.junit.jupiter.api.Test;

/**
 * DSTUtil.getProviderFromConfig's lookups of a PKCS#11 configuration on Linux past the working
 * directory (the signing tests go through that one).
 */
class ProviderConfigTest {

	/**
	 * A configuration found only on the classpath still gives a provider, and the SunPKCS11
	 * provider is named SunPKCS11- plus the configuration's name.
	 */
	@Test
	void aClasspathResourceIsReadInline() {
		assertEquals("SunPKCS11-SoftHSM-classpath", DSTUtil.getProviderFromConfig("softhsm-on-classpath").getName());
	}

	/**
	 * A name found nowhere gives null rather than an exception.
	 */
	@Test
	void noConfigurationGivesNoProvider() {
		assertNull(DSTUtil.getProviderFromConfig("no-such-config"));
	}
}
