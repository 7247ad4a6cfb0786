/*
 * Kinds of module format; unknown marks data no format recognised.
 */
package aboard.and.andbird.tracker.format;

/**
 * Module format types.
 *
 */
public enum FormatType {
	
	unknown,

	ust,
	nt,
	pt,
	trekker,
	
	ft_orpheus,
	
	generic,
}
