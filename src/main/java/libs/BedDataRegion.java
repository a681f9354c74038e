package libs;

public class BedDataRegion {
	public String name;
	// The sequence the 1-based coordinates refer to.
	public String sequence;

	public BedDataRegion(String name, String sequence){
		this.name = name;
		this.sequence = sequence;
	}
}
