/*
 * Display labels for certificate key usage bits.
 */
package in.nic.eoffice.dst.model;

public enum EnumDSCUsage {
    /**
     * The first nine constants follow the X.509 key usage bit order, so ordinal() indexes the
     * array from getKeyUsage; invalidUsage is an extra label only.
     */
    digitalSignature("Digital Signing"), nonRepudiation("Non Repudiation"), keyEncipherment(
            "Key Encipherment"), dataEncipherment("Data Encipherment"), keyAgreement("Key Agreement"), keyCertSign(
            "Key CertSign"), cRLSign("CRL Sign"), encipherOnly("Encipher Only"), decipherOnly(
            "Decipher Only"), invalidUsage("Invalid Usage");

    String usage;

    EnumDSCUsage(String usage) {
        this.usage = usage;
    }

    /**
     * @return the usage
     */
    public String getUsage() {
        return usage;
    }

    /**
     * @param usage
     *            the usage to set
     */
    public void setUsage(String usage) {
        // Enum constants are shared, so this changes the label for every user in the JVM.
        this.usage = usage;
    }
}
