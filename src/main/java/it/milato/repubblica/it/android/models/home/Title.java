/*
 * Binds an Atom title element, keeping its raw type attribute and text. The commit hook converts
 * the type string into a TitleType, which parseTitle checks before returning the text passed
 * through Functions.stripHtmlAndNewLine.
 */
package it.milato.repubblica.it.android.models.home;

import it.milato.repubblica.it.android.core.Functions;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Commit;

@Root(name = "title")
public class Title implements Serializable {

    @Attribute(name = "type", required = false)
    @Nullable
    String titleTypeString;

    @Attribute(required = false)
    @NotNull
    TitleType titleType;

    @Text(required = false)
    @Nullable
    String unparsedText;

    private static final long serialVersionUID = 1L;

    public @NotNull String parseTitle() {
        String parsedTitle = "";
        // Only html or text titles yield output; a missing type attribute becomes
        // TitleType.unknown, so the title returns an empty string even when text exists.
        if (unparsedText != null && (this.titleType == TitleType.html || this.titleType == TitleType.text)) {
            parsedTitle = Functions.stripHtmlAndNewLine(unparsedText);
        }
        return parsedTitle;
    }

    @Commit
    private void assignEnums() {
        this.titleType = TitleType.fromString(this.titleTypeString);
    }
}
