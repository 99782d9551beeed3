/*
 * Holds a paragraph's text, its spans and twelve layout values as read-only properties; equals
 * compares all fourteen constructor properties and hashCode mixes the same fourteen.
 */
package app.text.style

class ParagraphStyleData(
    val text: String,
    val spans: List<Any>,
    val maxLines: Int,
    val fontWeight: o1.n_2?,
    val fontSize: Float,
    val background: o1.n_2?,
    val letterSpacing: Float,
    val lineHeight: Float,
    val textAlignCode: Int,
    val direction: Int,
    val indent: Float,
    val spaceBefore: Float,
    val spaceAfter: Float,
    val shadowRadius: Float
) : ParagraphStyleBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of any other ParagraphStyleBase
        // subclass is never equal, whatever its values.
        if (other == null || ParagraphStyleData::class.java != other.javaClass) return false
        other as ParagraphStyleData
        if (text != other.text) return false
        if (fontWeight != other.fontWeight) return false
        if (fontSize != other.fontSize) return false
        if (background != other.background) return false
        if (letterSpacing != other.letterSpacing) return false
        if (lineHeight != other.lineHeight) return false
        if (textAlignCode != other.textAlignCode) return false
        if (direction != other.direction) return false
        if (indent != other.indent) return false
        if (spaceBefore != other.spaceBefore) return false
        if (spaceAfter != other.spaceAfter) return false
        if (shadowRadius != other.shadowRadius) return false
        if (maxLines != other.maxLines) return false
        // The span list is compared last, after every scalar field, using the list's own equals,
        // so element order and each element's equals decide the result.
        if (spans != other.spans) return false
        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash that wraps on overflow, with nullable fields contributing 0.
        // Example: text "a" gives 97, then an empty span list adds 1 to 31*97, giving 3008 before
        // fontWeight is mixed in.
        var result = text.hashCode()
        result = 31 * result + spans.hashCode()
        result = 31 * result + (fontWeight?.hashCode() ?: 0)
        result = 31 * result + fontSize.hashCode()
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + lineHeight.hashCode()
        result = 31 * result + textAlignCode.hashCode()
        result = 31 * result + direction.hashCode()
        result = 31 * result + indent.hashCode()
        result = 31 * result + spaceBefore.hashCode()
        result = 31 * result + spaceAfter.hashCode()
        result = 31 * result + shadowRadius.hashCode()
        result = 31 * result + maxLines.hashCode()
        return result
    }
}
