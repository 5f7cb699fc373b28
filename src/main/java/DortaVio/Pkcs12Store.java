package DortaVio;

import java.util.Vector;

class Pkcs12Store
{
    public Vector certificates = new Vector();
    public Vector certLocalIds = new Vector();
    public Vector certAliases = new Vector();
    public Vector keys = new Vector();
    public Vector keyLocalIds = new Vector();
    public Vector keyAliases = new Vector();
    public byte[] data;
    public StoreCertificate certStore;
    public PrivateKeyHolder attributeStore;
    private String password;
    private String keyOid;

    Pkcs12Store() {
        this.data = SecureProviderBase.EMPTY_BYTES;
        this.certStore = null;
        this.attributeStore = null;
        this.password = "";
        this.keyOid = "";
    }

    public void load(byte[] pfxData, String pass) throws AsnException {
        if (pfxData != null && pfxData.length != 0) {
            if (!StringUtils.isBinary(pfxData)) {
                pfxData = StringUtils.decode(1, pfxData);
            }

            this.password = pass;
            Pfx pfx = new Pfx();
            pfx.decode(pfxData);
            AuthenticatedSafe authenticatedSafe = new AuthenticatedSafe();
            if (pfx.authSafe.content.value instanceof OctetString) {
                authenticatedSafe.decode(((OctetString) pfx.authSafe.content.value).octets);
            }

            for (int i = 0; i < authenticatedSafe.size(); ++i) {
                ContentInfo contentInfo = (ContentInfo) authenticatedSafe.get(i);
                if (contentInfo.content.value instanceof OctetString) {
                    this.readSafeBags(((OctetString) contentInfo.content.value).octets);
                } else if (contentInfo.content.value instanceof EncryptedData) {
                    EncryptedData encryptedData = (EncryptedData) contentInfo.content.value;
                    String algorithmOid = encryptedData.encryptedContentInfo.encryptionAlgorithm.algorithm.value;
                    AsnParser parameters = encryptedData.encryptedContentInfo.encryptionAlgorithm.parameters;
                    byte[] encrypted = encryptedData.encryptedContentInfo.encryptedContent.octets;
                    byte[] decrypted = this.decryptPbe(encrypted, algorithmOid, parameters);
                    this.readSafeBags(decrypted);
                }
            }

            this.data = pfxData;
            this.certStore = this.certificates.size() == 0 ? null : new StoreCertificate((DigestSource) this.certificates.get(0));
            if (this.certStore == null) {
                throw new AsnException("error");
            }
            for (int i = 0; i < this.certLocalIds.size(); ++i) {
                String key = this.getKeyByLocalId((String) this.certLocalIds.get(i));
                if (!StringUtils.isEmpty(key)) {
                    this.certStore = new StoreCertificate((DigestSource) this.certificates.get(i));
                    this.attributeStore = new PrivateKeyHolder();
                    Base64Codec3.loadPrivateKey(this.attributeStore, this.getKeyByLocalId((String) this.certLocalIds.get(i)));
                    break;
                }
            }

        }
    }

    private void readSafeBags(byte[] encoded) {
        SafeContents safeContents = new SafeContents();
        safeContents.decode(encoded);

        for (int i = 0; i < safeContents.size(); ++i) {
            SafeBag safeBag = (SafeBag) safeContents.get(i);
            String localId;
            if (safeBag.bagValue.value instanceof CertBag) {
                CertBag certBag = (CertBag) safeBag.bagValue.value;
                // x509Certificate
                if (certBag.certId.value.equals("1.2.840.113549.1.9.22.1")) {
                    DigestSource certificate = new DigestSource();
                    certificate.decode(((EncodedOctets) certBag.certValue.value).octets);
                    localId = this.getAttribute(safeBag.bagAttributes.items, "1.2.840.113549.1.9.21");
                    String alias = this.getAttribute(safeBag.bagAttributes.items, "1.2.840.113549.1.9.20");
                    this.certLocalIds.add(localId);
                    this.certAliases.add(alias);
                    this.certificates.add(certificate);
                }
            } else if (safeBag.bagValue.value instanceof ShroudedKeyBag) {
                localId = this.getAttribute(safeBag.bagAttributes.items, "1.2.840.113549.1.9.21");
                String alias = this.getAttribute(safeBag.bagAttributes.items, "1.2.840.113549.1.9.20");
                this.keyLocalIds.add(localId);
                this.keyAliases.add(alias);
                byte[] privateKey = this.extractPrivateKey((ShroudedKeyBag) safeBag.bagValue.value);
                this.keys.add(StringUtils.bytesToString(StringUtils.toPem(privateKey, "PRIVATE KEY")));
            }
        }

    }

    // Reads the localKeyId (as hex) or the friendlyName attribute.
    private String getAttribute(Vector attributes, String oid) {
        for (int i = 0; i < attributes.size(); ++i) {
            BagAttribute attribute = (BagAttribute) attributes.get(i);
            if (attribute.type.value.equals(oid)) {
                AsnParser first = attribute.values.get(0);
                byte[] content = first.content;
                if (oid.equals("1.2.840.113549.1.9.21") && first.expectedTag == 4) {
                    return "" + StringUtils.toHex(content, 0, content.length);
                }

                if (oid.equals("1.2.840.113549.1.9.20") && first.expectedTag == 30) {
                    String name;
                    for (name = StringUtils.newString(content, "UTF-16BE"); name.length() > 0 && name.charAt(name.length() - 1) == '\u0000'; name = name.substring(0, name.length() - 1)) {
                    }

                    return name;
                }
            }
        }

        return "";
    }

    private byte[] decryptPbe(byte[] encrypted, String algorithmOid, AsnParser parameters) {
        byte[] result;
        try {
            result = this.decryptPbeAlgorithm(encrypted, algorithmOid, parameters);
        } catch (AsnException e) {
            if (!this.password.equals("") && !this.password.equals("\u0000")) {
                throw e;
            }
            String saved = this.password;
            try {
                this.password = this.password.equals("") ? "\u0000" : "";
                return this.decryptPbeAlgorithm(encrypted, algorithmOid, parameters);
            } catch (Exception retryError) {
                throw e;
            } finally {
                this.password = saved;
            }
        }
        // with an empty password, retry with the other empty form if the result is not valid
        if ((this.password.equals("") || this.password.equals("\u0000")) && !AsnWriter.isValid(result)) {
            String saved = this.password;

            byte[] retry;
            try {
                this.password = this.password.equals("") ? "\u0000" : "";
                retry = this.decryptPbeAlgorithm(encrypted, algorithmOid, parameters);
                if (AsnWriter.isValid(retry)) {
                    result = retry;
                }
            } catch (Exception e) {
                return result;
            } finally {
                this.password = saved;
            }
        }

        return result;
    }

    private byte[] decryptPbeAlgorithm(byte[] encrypted, String algorithmOid, AsnParser parameters) {
        int keyBits = 0;
        AsnWriter params;
        if (algorithmOid.equals("1.2.840.113549.1.5.13")) {
            params = new AsnWriter(parameters.content);
            AsnWriter keyDerivation = params.getChild(0);
            AsnWriter kdfParams = keyDerivation.getChild(1);
            byte[] salt = kdfParams.getOctets();
            int iterations = kdfParams.getInt();
            String hashOid = kdfParams.getLast().getOid();//oid of hash function
            AsnWriter encryptionScheme = params.getChild(1);
            String cipherOid = encryptionScheme.getOid();//oid of the encryption algorithm
            byte[] iv = encryptionScheme.getOctets();//initialization vector for the algorithm
            if (hashOid.equals("1.2.840.113549.2.9")) {
                String hmacName = "hmacsha256";
                String cipherName;
                if (cipherOid.equals("2.16.840.1.101.3.4.1.42")) {//oid of aes256-CBC
                    cipherName = "AES-256-CBC";
                } else if (cipherOid.equals("2.16.840.1.101.3.4.1.2")) {///oid of aes128-CBC
                    cipherName = "AES-128-CBC";
                } else {
                    if (!cipherOid.equals("1.2.840.113549.3.7")) {//triple DES-CBC
                        throw new AsnException(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, oid=" + cipherOid);
                    }

                    cipherName = "DES-EDE3-CBC";
                }

                return Base64Codec3.decryptPbes2(encrypted, this.password, cipherName, salt, false, hmacName, iterations, iv);
            } else {
                throw new AsnException(271, "Cannot open certificate store: The specified hash algorithm is not supported for PBES2, oid=" + hashOid);
            }
        } else {
            if (algorithmOid.equals("1.2.840.113549.1.12.1.1")) {
                keyBits = 128;
            } else if (algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
                keyBits = 40;
            } else if (algorithmOid.equals("1.2.840.113549.1.12.1.3")) {
                keyBits = 192;
            } else if (algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
                keyBits = 128;
            } else if (algorithmOid.equals("1.2.840.113549.1.12.1.5")) {
                keyBits = 128;
            } else if (algorithmOid.equals("1.2.840.113549.1.12.1.6")) {
                keyBits = 40;
            }

            byte[] encodedParams = parameters.getBytes();
            PbeParameters pbeParameters = new PbeParameters();
            pbeParameters.decode(encodedParams);
            Pkcs12KeyGenerator generator = new Pkcs12KeyGenerator();
            generator.setSalt(pbeParameters.salt.octets);
            generator.setDigest("SHA1");
            generator.setPassword(this.password);

            try {
                byte[] key = generator.deriveKey(pbeParameters.iterations.value, keyBits / 8);
                byte[] iv = generator.deriveIv(pbeParameters.iterations.value, 8);
                if (algorithmOid.equals("1.2.840.113549.1.12.1.1") || algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
                    return Rc4Cipher2.decrypt(encrypted, key);
                }

                if (!algorithmOid.equals("1.2.840.113549.1.12.1.3") && !algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
                    if (algorithmOid.equals("1.2.840.113549.1.12.1.5") || algorithmOid.equals("1.2.840.113549.1.12.1.6")) {
                        TlsUtils.PbeCipher rc2 = TlsUtils.createCipher("rc2");
                        TlsUtils.setMode(rc2, 2);
                        TlsUtils.setPadding(rc2, 1);
                        TlsUtils.setEffectiveKeyBits(rc2, keyBits);
                        return rc2.init(key, iv).doFinal(encrypted, 0, encrypted.length);
                    }

                    return SecureProviderBase.EMPTY_BYTES;
                }

                TlsUtils.PbeCipher tripleDes = TlsUtils.createCipher("3des");
                TlsUtils.setMode(tripleDes, 2);
                TlsUtils.setPadding(tripleDes, 1);
                return tripleDes.init(key, iv).doFinal(encrypted, 0, encrypted.length);
            } catch (Exception e) {
                throw new AsnException(e, 271, "Cannot open certificate store: The specified password is not correct.");
            }
        }
    }

    public String getKeyByLocalId(String localId) {
        for (int i = 0; i < this.keyLocalIds.size(); ++i) {
            if (((String) this.keyLocalIds.get(i)).equals(localId)) {
                return (String) this.keys.get(i);
            }
        }

        return "";
    }

    private byte[] extractPrivateKey(ShroudedKeyBag keyBag) {
        byte[] decrypted = null;
        if (keyBag != null) {
            String algorithmOid = keyBag.encryptionAlgorithm.algorithm.value;
            AsnParser parameters = keyBag.encryptionAlgorithm.parameters;
            byte[] encrypted = keyBag.encryptedData.octets;
            decrypted = this.decryptPbe(encrypted, algorithmOid, parameters);
        }

        PrivateKeyInfo keyInfo = new PrivateKeyInfo();

        try {
            keyInfo.decode(decrypted);
        } catch (Exception e) {
            throw new AsnException(500, "Private key could not be parsed.");
        }

        this.keyOid = keyInfo.algorithm.algorithm.value;
        byte[] keyBytes;
        // RSA
        if (this.keyOid.equals("1.2.840.113549.1.1.1")) {
            keyBytes = StringUtils.copyOf(keyInfo.privateKey.octets);
            PrivateKeyInfo rsaKey = new PrivateKeyInfo();
            rsaKey.version.value = 0;
            rsaKey.algorithm.algorithm.value = this.keyOid;
            rsaKey.privateKey.octets = keyBytes;
            return StringUtils.copyOf(rsaKey.encode());
        // DSA
        } else if (this.keyOid.equals("1.2.840.10040.4.1")) {
            keyBytes = StringUtils.copyOf(keyInfo.privateKey.octets);
            PrivateKeyInfo dsaKey = new PrivateKeyInfo();
            dsaKey.version.value = 0;
            dsaKey.algorithm = keyInfo.algorithm;
            dsaKey.privateKey.octets = keyBytes;
            return StringUtils.copyOf(dsaKey.encode());
        // EC
        } else if (this.keyOid.equals("1.2.840.10045.2.1")) {
            keyBytes = StringUtils.copyOf(keyInfo.privateKey.octets);
            PrivateKeyInfo ecKey = new PrivateKeyInfo();
            ecKey.version.value = 0;
            ecKey.algorithm = keyInfo.algorithm;
            ecKey.privateKey.octets = keyBytes;
            return StringUtils.copyOf(ecKey.encode());
        // anything but Ed25519 and Ed448 is not supported
        } else if (!this.keyOid.equals("1.3.101.112") && !this.keyOid.equals("1.3.101.113")) {
            return null;
        } else {
            keyBytes = StringUtils.copyOf(keyInfo.privateKey.octets);
            PrivateKeyInfo edKey = new PrivateKeyInfo();
            edKey.version.value = 1;
            edKey.algorithm = keyInfo.algorithm;
            edKey.privateKey.octets = keyBytes;
            // derive the missing public key from the private key
            if (keyInfo.publicKey == null || keyInfo.publicKey.length == 0) {
                EncodedEcPoint point = new EncodedEcPoint();
                point.setAlgorithm(keyInfo.algorithm.algorithm.value);
                point.secret = (new AsnWriter(keyBytes)).getOctets();
                point.derivePublicKey();
                AsnWriter writer = new AsnWriter();
                writer.addPrimitive(point.publicKey, 129);
                keyInfo.publicKey = writer.toByteArray();
            }

            edKey.publicKey = keyInfo.publicKey;
            return StringUtils.copyOf(edKey.encode());
        }
    }
}
