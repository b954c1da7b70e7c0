/*
 * Command-line reader for a single HL7 file. The first argument is the file path, and `-t` (type)
 * and `-p` (provider) options are read only when more than two arguments are given. The file's
 * bytes are loaded into a string and printed together with the chosen options. Calling it with no
 * arguments throws `IllegalArgumentException`.
 */
package ca.ralvivio.readhl7;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class Main {

	public static void main(String[] args) {
		String hl7Body = "";
		String fileName = "";
		String lab_type = "";
		String default_provider_no = "";
		File file = null;
		BufferedInputStream in = null;
		boolean doprocess = false;
		

		if (args != null && args.length != 0) {

			if (args != null && args.length > 0) {
				fileName = args[0];
				doprocess = true;
			}
			// Every argument is scanned, so `f.hl7 -t ORU -p 12` sets the type to `ORU` and the
			// provider to `12`. A flag in last position with no value clears `doprocess`.
			if (args.length > 2) {
				for (int i = 0; i < args.length; i++) {
					if (args[i].startsWith("-t")) {
						if (args.length > i + 1) {
							lab_type = args[i + 1];
							doprocess = true;
						} else {
							doprocess = false;
						}

					} else if (args[i].startsWith("-p")) {
						if (args.length > i + 1) {
							default_provider_no = args[i + 1];
							doprocess = true;
						} else {
							doprocess = false;
						}
					}
				}
			}
			if(doprocess){
				file = new File(fileName);
				
				try {
					in = new BufferedInputStream(new FileInputStream(file));
					int b;
					StringWriter out = new StringWriter();
					// Each byte from 0 to 255 is written as one char, which matches ISO-8859-1
					// decoding.
					while ((b = in.read()) != -1)  {
					    out.write(b);
					}
					out.flush();
					out.close();
					
					hl7Body = out.toString();
					
					doprocess = true;
				} catch (IOException ie) {
					doprocess = false;
					ie.printStackTrace();
				} finally {
					// `closeQuietly` accepts a null stream, which is the case when opening the
					// file failed.
					IOUtils.closeQuietly(in);
				}
				// Printed even after a read failure, when the body is still empty.
				System.out.println("hl7Body: " + hl7Body);
			}

		} else {
			doprocess = false;
			throw new IllegalArgumentException(
					"Manque le chemin du fichier HL7");
		}

		if (doprocess) {
			if (lab_type.isEmpty())
				lab_type = "";

			if (default_provider_no.isEmpty())
				default_provider_no = "";

			System.out.println("fileName: " + fileName);
			System.out.println("" + lab_type);
			System.out.println("default_provider_no: " + default_provider_no+"\n");

			
		}
	}

}
