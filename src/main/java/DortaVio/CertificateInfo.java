package DortaVio;

import java.util.Vector;

class CertificateInfo {

		public int version;
		public String keyAlgorithm;
		public String subject;
		public String issuer;
		public String validity;
		public Vector keys =  new Vector();
		public Vector names = new Vector();
		public byte[] signature;
		public byte[] tbsData;

		public void parse(byte[] encoding) throws CryptoException2 {

			DerNode objs = new DerNode(encoding);

			objs.decode();
			//get tbs block
			// parse tbs info
			DerNode tbse = objs.get(0);

			tbsData = tbse.getEncoded();

			int index = 0;
			// get version
			if (tbse.get(index).getTag() == 2) {
				version = tbse.get(index++).getInt(0);
			}

			AlgorithmInfo ai = new AlgorithmInfo();
			ai.decode(tbse.get(index++).getEncoded(), 0);

			this.keyAlgorithm = ai.algorithm.name;

			NameSequence iss = new NameSequence();
			iss.decode(tbse.get(index++).getEncoded());
			this.issuer = NameFormatter.format(NameFormatter.toEntries(iss));

			DerText subj = new DerText();
			subj.decode(tbse.get(index++).getEncoded());

			this.subject = subj.getText();

			if (tbse.get(index).getTag() == 23) {
				DerText vald = new DerText();
				vald.decode(tbse.get(index++).getEncoded());
				validity = vald.getText();
			}

			if (tbse.get(index).getTag() == 48)  {

				DerNode rekeySet =  tbse.get(index++);

				for (int i=0; i < rekeySet.size(); i++) {
					DerNode rekeyInfo = rekeySet.get(i);

					byte[] key = rekeyInfo.get(0).getBytes(0);
					keys.add(key);

					DerText tval = new DerText(Asn1Util.decodeValue(rekeyInfo.get(1).getBytes(0)));
					names.add(tval.getText());

					if (rekeyInfo.size() > 2) {
						rekeyInfo.get(2).getBytes(0);
					}
				}

			}

			if (tbse.get(index).getTag() == 160)  {
				tbse.get(index++).getBytes(0);
			}

			objs.get(1).getBytes(0);
			signature = objs.get(2).getBitString();
		}

}
