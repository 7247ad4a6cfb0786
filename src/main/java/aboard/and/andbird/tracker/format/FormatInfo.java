/*
 * Immutable format description; each with method returns this when nothing changes and otherwise a
 * copy with just that field replaced.
 */
package aboard.and.andbird.tracker.format;

/**
 * Describes a module format: type, version, variant and name.
 *
 */
final public class FormatInfo {

	final public FormatType format;
	final public int version;
	final public int variant;
	final public String name;
	
	public FormatInfo(FormatType format, int version, int variant, String name) {
		this.format = format;
		this.version = version;
		this.variant = variant;
		this.name = name;
	}
	
	public FormatInfo withVersion(int version) {
		return (version == this.version) ? this
			: new FormatInfo(this.format, version, this.variant, this.name);
	}
	
	public FormatInfo withFormat(FormatType format, String name) {
		// Both format and name must match for this to come back; name must be non-null because
		// equals is called on it.
		return (format == this.format && name.equals(this.name)) ? this
			: new FormatInfo(format, this.version, this.variant, name);
	}

	public FormatInfo withName(String name) {
		return name.equals(this.name) ? this
			: new FormatInfo(this.format, this.version, this.variant, name);
	}

	public boolean isKnown() {
		// True for every recognized format.
		return format != FormatType.unknown;
	}

}
