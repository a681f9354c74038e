package libs;

public class GVars {
	// File that IO.log writes to; a caller may point it elsewhere.
	public static String logFile = "log.txt";
}
