// Stand-in for jodd-mail's FileAttachment (the app calls a jodd-mail API no served version has): an attachment read from a file.
package jodd.mail.att;

import jodd.mail.EmailAttachment;

import javax.activation.FileDataSource;
import java.io.File;

public class FileAttachment extends EmailAttachment {

    public FileAttachment(File file, String name, String contentId, boolean inline) {
        super(name, contentId, inline, new FileDataSource(file));
        setSize((int) file.length());
    }
}
