package ca.ralvivio.readhl7.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.ga.log.ro.DebugLevel;
import org.ga.log.ro.SimpleLogger;

public class Utils {

	public Utils() {
		super();
		log.setDebugLevel(DebugLevel.L4_INFO);
	}

	protected static SimpleLogger log = new SimpleLogger(Utils.class);

	/**
	 * execute a process independent of the platform
	 * 
	 * @param processToExecute
	 *            command and arguments of the process to execute
	 * @param pswd
	 *            not used
	 * @return return value of the execution, true if OK, false if not
	 */
	public boolean doProcess(String[] processToExecute, String pswd) {
		log.entry("doProcess");

		boolean ok = true;

		try {
			List<String> cmds = new ArrayList<>();

			for (String element : processToExecute) {
				cmds.add(element);

			}

			ProcessBuilder builder = new ProcessBuilder(cmds);

			builder.environment();

			// start the process
			Process proc = builder.start();

			log.debugObject("proc", proc);

			// any error message?
			StreamGobbler errorGobbler = new StreamGobbler(
					proc.getErrorStream(), "");

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(
					proc.getInputStream(), "OUTPUT");

			// kick them off
			errorGobbler.start();

			outputGobbler.start();

			// wait for the exit value of the process
			int exitVal = proc.waitFor();

			if (exitVal == 0) {
				log.info("");
				log.info(" PROCESS ENDED WITH NO ERROR.");
				log.info("");

			} else {
				log.info("");
				log.info("* * * ERROR * * *");
				log.info("");
				log.error("* * * PROCESS ENDED WITH AN ERROR * * *");
				log.error("* * * Value returned by the process: " + exitVal);
				log.info("");
				ok = false;
			}
		} catch (Exception e) {
			log.info("");
			log.error("* * * PROCESS ENDED WITH AN ERROR * * *");
			log.error("* * * "
					+ (e.getMessage() == null ? "NO ERROR MESSAGE..." : e
							.getMessage())
					+ ((e.getCause() == null) ? ""
							: (" CAUSE: " + e.getCause().getMessage())));
			log.info("");
			ok = false;
		}

		return (ok);

	}

	/**
	 * Shows the external process messages
	 * <p>
	 * shows an output stream of the external process (error, input or output)
	 * 
	 * 
	 */
	private static class StreamGobbler extends Thread {
		InputStream stream;
		String type;

		/**
		 * constructor
		 * 
		 * @param stream
		 *            the stream to handle
		 * @param type
		 *            the type of stream (error, input or output)
		 * 
		 */
		StreamGobbler(InputStream stream, String type) {
			this.stream = stream;
			this.type = type;
		}

		/**
		 * start the process, which read the input stream
		 * 
		 */
		@Override
		public void run() {
			log.entry("StreamGobbler.run");
			try {
				InputStreamReader isr = new InputStreamReader(stream);

				BufferedReader br = new BufferedReader(isr);

				String line = null;
				while ((line = br.readLine()) != null) {
					log.info(type + ">" + line);
				}
			} catch (IOException ioe) {
				log.fatalException(ioe);
			}
		}

	} // StreamGobbler

	/**
	 * convert a time in milliseconds to a time in character
	 * 
	 * @param millis
	 *            time in milliseconds
	 * @param withSeparator
	 *            separator is used in the time
	 * @return time a string, ready to print
	 * 
	 */
	public static String ttoc(long millis, boolean withSeparator) {
		String result = "";

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		result = new StringBuffer(10).append(
				String.valueOf(calendar.get(Calendar.YEAR))).append(
				withSeparator ? "/" : "").append(
				padL((calendar.get(Calendar.MONTH) + 1), 2)).append(
				(withSeparator ? "/" : "")).append(
				padL(calendar.get(Calendar.DAY_OF_MONTH), 2)).append(
				(withSeparator ? ": " : "")).append(
				padL(calendar.get(Calendar.HOUR_OF_DAY), 2)).append(
				(withSeparator ? "" : "")).append(
				padL(calendar.get(Calendar.MINUTE), 2)).toString();

		return (result);
	}

	public static String dtos(Calendar calendar) {
		String result = "";
		if (calendar != null) {

			result = new StringBuilder(
					String.valueOf(calendar.get(Calendar.YEAR)))
					.append(padL((calendar.get(Calendar.MONTH) + 1), 2))
					.append(padL(calendar.get(Calendar.DAY_OF_MONTH), 2))
					.toString();
		}

		return (result);
	}

	/**
	 * Pad a number with the right padding and limit with a separator character
	 * 
	 * @param numberToPad
	 *            number to Pad
	 * @param toLength
	 *            length to pad to
	 * 
	 * @return the string containing the padded number
	 * 
	 */

	public static String padL(int numberToPad, int toLength) {
		String stringToPad = numberToPad + "";
		if (stringToPad.length() < toLength) {
			stringToPad = "0" + stringToPad;
		}

		return stringToPad;
	}

	//  --------------------------------------------- 
	/**
	 * reads a file and transforms it to properties
	 * 
	 * @param file
	 *            configuration file
	 * @return the properties formed by the file
	 * 
	 */

	public static Properties getPropertiesFromFile(File file) {
		log.entry("getPropertiesFromFile");

		Properties properties = new Properties();
		if (file.exists()) {

			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				properties.load(inputStream);
			} catch (FileNotFoundException f) {
				log.fatalException(f);
			} catch (IOException f1) {
				log.fatalException(f1);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return (properties);

	}

	// *****************************************************************
	/**
	 * writes properties to a file
	 * 
	 * @param propFile
	 *            the file to write
	 * @param props
	 *            the properties to store
	 * 
	 */

	public static void setPropertiesToFile(File propFile, Properties props) {
		log.entry("setPropertiesToFile");

		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(propFile);
			props.store(outputStream, "");

			outputStream.close();
		} catch (IOException f) {
			log.errorException(f);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	// --------------------------------------------
	// ---------------> get a source file to a string
	// -
	/**
	 * transform a file to a string
	 * 
	 * @param fileName
	 *            the file name
	 * @return the file content
	 * 
	 */
	public static String fileToStr(String fileName) {
		StringBuffer buf = new StringBuffer();
		Reader in = null;
		try {
			in = new FileReader(fileName);
			int read = in.read();

			while (read > -1) {
				char ch = (char) read;
				buf.append(ch);

				read = in.read();
			}
			in.close();

		} catch (FileNotFoundException fileProblem) {
			// File_Error
			try {
				in.close();
			} catch (Exception ignore) {
			}
			System.err.println("File not found");
			return null;
		} catch (IOException ioProblem) {
			// Transfer_Error
			try {
				in.close();
			} catch (Exception ignore) {
			}
			return null;
		}
		return buf.toString();
	}

	// ------------------------------------------ deleteDirectory
	/**
	 * delete a directory
	 * 
	 * @param path
	 *            directory to delete
	 * @param keepdir
	 *            keep the directory but empty it
	 * 
	 */
	public static boolean deleteDirectory(File path, boolean keepdir) {
		boolean result = true;
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File element : files) {
					if (element.isDirectory()) {
						deleteDirectory(element, false);
					} else {
						element.delete();
					}
				}
			}
			result = path.delete();
			if (result && keepdir) {
				result = path.mkdir();
			}
		}
		return (result);
	}

	// ----------------------------------------- copyDirectory
	/**
	 * copy a directory from src path to dst path
	 * 
	 * @param srcPath
	 *            source from which we take the files
	 * @param dstPath
	 *            destination for the dir and its files
	 * @return status of the transfer, true if OK
	 * 
	 */
	public static boolean copyDirectory(File srcPath, File dstPath) {
		int err = 0;
		boolean ok = true;
		if (srcPath.isDirectory()) {
			if (!dstPath.exists()) {
				dstPath.mkdir();
			}
			String files[] = srcPath.list();
			for (String name : files) {
				ok = copyDirectory(new File(srcPath, name), new File(dstPath,
						name));
				if (!ok) {
					err++;
				}
			}
		} else {
			ok = copy(srcPath, dstPath);
			if (!ok) {
				err++;
			}
		}
		if (ok && err == 0) {
			return true;
		} else {
			return false;
		}
	}

	// ----------------------------------------- copy
	/**
	 * copy a file from src path to target path
	 * 
	 * @param src
	 *            source from which we take the file
	 * @param dst
	 *            destination for the file
	 * @return status of the transfer, true if OK
	 * 
	 */
	@SuppressWarnings("resource")
	public static boolean copy(File src, File dst) {
		boolean ok = false;
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try {
			srcChannel = new FileInputStream(src).getChannel();
			dstChannel = new FileOutputStream(dst).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			ok = true;
		} catch (IOException e) {
			log.fatalException(e);
		} finally {
			if (srcChannel != null) {
				try {
					srcChannel.close();
				} catch (IOException e) {
					log.fatalException(e);
				}
			}
			if (dstChannel != null) {
				try {
					dstChannel.close();
				} catch (IOException e) {
					log.fatalException(e);
				}
			}
		}
		return (ok);
	}

	// ---------------------------------------------------
	/**
	 * extract all the files of a zip file
	 * 
	 * @param zipname
	 *            zip file
	 * @param pathToUnzipTo
	 *            directory to extract the files to
	 * @return true if all the files were extracted
	 */
	public static boolean uncompress(File zipname, String pathToUnzipTo) {
		boolean ok = false;

		try (ZipFile zipFile = new ZipFile(zipname)) {

			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

			String targetDir = new File(pathToUnzipTo).getCanonicalPath()
					+ File.separator;

			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = enumeration.nextElement();

				System.out.println("Unzipping: " + zipEntry.getName());

				String targetName = pathToUnzipTo + "/" + zipEntry.getName();
				// refuse entries that would be written outside the target directory
				if (!new File(targetName).getCanonicalPath().startsWith(targetDir)) {
					throw new IOException("Entry outside of target directory: "
							+ zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					new File(targetName).mkdirs();
					continue;
				}
				new File(targetName).getParentFile().mkdirs();

				BufferedInputStream bis = new BufferedInputStream(zipFile
						.getInputStream(zipEntry));

				byte[] buffer = new byte[2048];
				FileOutputStream fos = new FileOutputStream(targetName);

				BufferedOutputStream bos = new BufferedOutputStream(fos,
						buffer.length);

				int size;
				while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, size);
				}

				bos.flush();
				bos.close();
				fos.close();
				bis.close();

			}
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (ok);

	}

	// ----------------------------------------------------
	/**
	 * zip all the files (in the directory, extension)
	 * 
	 * @param dir
	 *            directory where are the files
	 * @param fileExt
	 *            file extension to look for (the ending letters)
	 * @param zipfile
	 *            name of the zip file
	 * 
	 * 
	 */
	public static void zipToStore(String dir, String fileExt, String zipfile)
			throws java.io.IOException, IllegalArgumentException {

		File dirFile = new File(dir);

		if (!dirFile.isDirectory()) {
			throw new IllegalArgumentException("Not a directory:  " + dir);
		}
		File theZipFile = new File(zipfile);
		if (theZipFile.exists()) {
			// rename the file to a timestamp
			Calendar now = Calendar.getInstance();
			File path = theZipFile.getParentFile();
			String name = theZipFile.getName().substring(0,
					theZipFile.getName().indexOf(".zip"));
			theZipFile.renameTo(new File(path, name
					+ ttoc(now.getTimeInMillis(), false) + ".zip"));
		}

		FileFilter filter = new FileFilter(fileExt);
		String[] entries = dirFile.list(filter);

		byte[] buffer = new byte[4096]; // Create a buffer for copying

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
			// Compression method
			out.setLevel(Deflater.NO_COMPRESSION);
			for (String entry : entries) {
				File f = new File(dirFile, entry);
				if (f.isDirectory()) {
					continue; // Don't zip sub-directories
				}
				try (FileInputStream in = new FileInputStream(f)) { // Stream to read file
					ZipEntry zipEntry = new ZipEntry(f.getPath());
					out.putNextEntry(zipEntry);
					int bytesRead;
					while ((bytesRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
					}
				}
			}
		}

	}

	// ----------------------------------------------------
	/**
	 * zip all the files in this list
	 * 
	 * @param entries
	 *            list of files to zip
	 * @param zipfile
	 *            name of the zip file
	 * 
	 * 
	 */
	public static void zipToStore(String[] entries, String zipfile)
			throws java.io.IOException, IllegalArgumentException {

		File theZipFile = new File(zipfile);
		if (theZipFile.exists()) {
			// rename the file to a timestamp
			Calendar now = Calendar.getInstance();
			File path = theZipFile.getParentFile();
			String name = theZipFile.getName().substring(0,
					theZipFile.getName().indexOf(".zip"));
			theZipFile.renameTo(new File(path, name
					+ ttoc(now.getTimeInMillis(), false) + ".zip"));
		}
		File parentDir = theZipFile.getParentFile();

		byte[] buffer = new byte[4096]; // Create a buffer for copying

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
			// Compression method
			out.setLevel(Deflater.NO_COMPRESSION);
			for (String entry : entries) {
				File f = new File(parentDir, entry);
				if (f.isDirectory()) {
					continue; // Don't zip sub-directories
				}

				try (FileInputStream in = new FileInputStream(f)) { // Stream to read file
					ZipEntry zipEntry = new ZipEntry(f.getPath());
					out.putNextEntry(zipEntry);
					int bytesRead;
					while ((bytesRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
					}
				}
			}
		}

	}

	// ------------------------------------------- Class FileFilter
	/**
	 * class used to filter files by extension
	 * 
	 * 
	 */
	static class FileFilter implements FilenameFilter {
		String ext = "";

		public FileFilter(String extension) {
			ext = extension;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(ext);
		}
	}

	//-------------------------------- utils_ methode -------------------------------
	
	
	static String expression2Numeric = "[0-9]{1,4}";
	static Pattern pattern2Numeric = Pattern.compile(expression2Numeric);
	
	
      public static boolean isMinute(String no){
    
		Matcher matcher = pattern2Numeric.matcher(no);
		return matcher.matches();
    
    }
  
	 static long MILLISECOND_PER_DAY = 86400 * 1000;
	
	  static Pattern aAccentPattern = Pattern.compile("[\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5]");
	  static Pattern eAccentPattern = Pattern.compile("[\u00e8\u00e9\u00ea\u00eb\u00c8\u00c9\u00ca\u00cb]");
	  static Pattern iAccentPattern = Pattern.compile("[\u00ec\u00ed\u00ee\u00ef\u00cc\u00cd\u00ce\u00cf]");
	  static Pattern oAccentPattern = Pattern.compile("[\u00f2\u00f3\u00f4\u00f5\u00f6\u00d2\u00d3\u00d4\u00d5\u00d6]");
	  static Pattern uAccentPattern = Pattern.compile("[\u00f9\u00fa\u00fb\u00fc\u00d9\u00da\u00db\u00dc]");
      static Pattern cCedillaPattern = Pattern.compile("[\u00e7\u00c7]");
	  
	  public static String removeAccent(String s)
	  { String result = "";
		  try {
			  result=s;
		  
	            result = aAccentPattern.matcher(result).replaceAll("A");
	          
	           result = eAccentPattern.matcher(result).replaceAll("E");
	                
	           result = iAccentPattern.matcher(result).replaceAll("I");
	           
	           result = oAccentPattern.matcher(result).replaceAll("O");
	           result = uAccentPattern.matcher(result).replaceAll("U");
	           
	           result = cCedillaPattern.matcher(result).replaceAll("C");
	  
		  }catch (Exception e){
			  result="";
		  }
		  
		  
		  return result;

	  }
	  
	  public static String toUpperRemoveAccent(String s){
		  String result = "";
		  try {
			  result=s.toUpperCase();
			  
		  }catch (Exception e){
			  result="";
		  }
		  result=removeAccent(result);
		  return result;
		  
	  }
	  
	  
	  public static int getJrAbsent()
      {  int noJr = 1;
         Calendar today = Calendar.getInstance();
         int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
         if (dayOfWeek == Calendar.FRIDAY)
         {  noJr = 3;
         }
         else if (dayOfWeek == Calendar.SATURDAY)
         {  noJr = 2;
         }
         return noJr;
      }
      
      public static int getJrOnCall()
      {  int noJr = 1;
         Calendar today = Calendar.getInstance();
         int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
         if (dayOfWeek == Calendar.FRIDAY)
         {  noJr = 3;
         }
         else if (dayOfWeek == Calendar.SATURDAY)
         {  noJr = 2;
         }
         return noJr;
      }

	/**
	 * Get Days elapsed since 1 January 1970 of a GregorianCalendar date
	 * 
	 * @param myCalendar
	 *            Date
	 * @return days elapsed since 1 January 1970
	 */
	  public static long getDaysFrom1970(Calendar myCalendar) {

		if (myCalendar == null) {
			myCalendar = Calendar.getInstance();

		}
		// take only the date
		myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		myCalendar.set(Calendar.MINUTE, 0);
		myCalendar.set(Calendar.SECOND, 0);
		myCalendar.set(Calendar.MILLISECOND, 0);
		long t = myCalendar.getTimeInMillis();

	
		return fromTimeInMillis(t);
	}

	public static int fromTimeInMillis(long timeInMillis) {
		long t;
		if (timeInMillis > Integer.MAX_VALUE) {
			t = timeInMillis / MILLISECOND_PER_DAY;
			
		} else {
			t = Math.floorDiv(timeInMillis, MILLISECOND_PER_DAY);
		}
		return (int) t;
	}
}

// ********************************************************* Class Utils
