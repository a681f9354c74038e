package libs;

import java.io.FileWriter;
import java.io.IOException;

public class IO {

	// Writes one line, the level and the message, to file. Errors are printed, not thrown.
	public static void log(String file, int level, String message, boolean append){
		try{
			FileWriter fw = new FileWriter(file, append);
			fw.write(level + "\t" + message + System.lineSeparator());
			fw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public static void warning(String message){
		System.err.println("WARNING: " + message);
	}
}
