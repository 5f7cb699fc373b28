/*
 * Builds and sends multipart/form-data requests on top of ProtocolRequest, and forwards the
 * request's events to an optional ProtocolListener. Form and file variables are kept in two
 * vectors. send goes through runAction, which refuses to start while another action is running and
 * then copies every variable into the MultipartBody encoder's part list. When there is at least
 * one variable, it writes the encoded body to a temporary file and posts that file. After each
 * action the temporary file is deleted, any pending error is handled, and the busy marker is
 * cleared so the next action can start.
 */
package DortaVio;

import java.io.File;
import java.util.Vector;

public class MultipartPostRequest extends ProtocolRequest{
    protected MultipartBody mimeEncoder;
    /**
     * 0 means idle; otherwise it holds the code of the action runAction is performing, and a
     * second action fails with code 532 until it is cleared.
     */
    private int currentAction = 0;
    private Vector fileVars = new Vector();
    /**
     * setFormVarCount pads this vector with null slots, which ensureFormVar replaces with an empty
     * FormVar on first access.
     */
    private Vector formVars = new Vector();
    private ProtocolListener listener;

public MultipartPostRequest(Object obj, Object obj2) {
        super(obj, obj2);
        // Events are forwarded only when the first argument implements ProtocolListener; otherwise
        // listener stays null and the fire methods below forward nothing to it.
        if (obj instanceof ProtocolListener) {
            this.listener = (ProtocolListener) obj;
        }
        // Header inclusion is turned off on the encoder, and runAction puts the boundary into the
        // request's content type itself.
        this.mimeEncoder = new MultipartBody(null, obj2);
        this.mimeEncoder.setIncludeHeaders(false);
        this.mimeEncoder.setMaxLength(-1);
    }

    @Override
    public void dispose(boolean z) {
        if (this.mimeEncoder != null) {
            this.mimeEncoder.release();
        }
        super.dispose(z);
    }

    @Override
    protected String config(RequestOption option) throws AsnException {
        // DontFoldHeaders is passed to the encoder as is, while FoldHeaders is stored inverted:
        // getting FoldHeaders returns "true" when folding is not disabled.
        if (option.matches("DontFoldHeaders")) {
            return this.mimeEncoder.config(option);
        }
        if (option.matches("FoldHeaders")) {
            if (option.isGet()) {
                return !this.mimeEncoder.isHeaderFoldingDisabled() + "";
            }
            this.mimeEncoder.setHeaderFoldingDisabled(!option.booleanValue());
            return "";
        } else if (option.matches("FileVarContentTransferEncoding")) {
            // The index must name an existing file variable, or ensureFileVar throws code 202; an
            // empty slot is filled with a new part first.
            int index = option.getIndex();
            if (option.isGet()) {
                return getFileVar(index).getContentTransferEncoding();
            }
            getFileVar(index).setContentTransferEncoding(option.getValue());
            return "";
        } else if (!option.matches("HTTPMethod")) {
            return super.config(option);
        } else {
            if (option.isGet()) {
                // An unset (empty) method reads back as "POST".
                return getHttpMethod().length() == 0 ? "POST" : getHttpMethod();
            }
            setHttpMethod(option.getValue());
            return "";
        }
    }

    public void addFileVar(String str, String str2) throws AsnException {
        this.fileVars.add(new FormDataPart(str, str2, null, null));
    }

    public void addFormVar(String str, String str2) throws AsnException {
        this.formVars.add(new FormVar(str, str2));
    }

    @Override
    public void interrupt() throws AsnException {
        runAction(0);
    }

    @Override
    public void reset() throws AsnException {
        runAction(2);
    }

    public void send() throws AsnException {
        runAction(1);
    }

    public void sendTo(String str) throws AsnException {
        setUrl(str);
        runAction(1);
    }

    public FormVar getFormVar(int i) throws AsnException {
        ensureFormVar(i);
        return (FormVar) this.formVars.elementAt(i);
    }

    /**
     * Rejects indexes outside 0..size-1 with code 202; within range, a null slot left by
     * setFormVarCount is replaced by a blank FormVar, so callers never get null.
     */
    void ensureFormVar(int i) throws AsnException {
        if (i < 0 || i >= this.formVars.size()) {
            throw new AsnException(202, "Invalid FormVarIndex.");
        }
        if (this.formVars.elementAt(i) == null) {
            this.formVars.setElementAt(new FormVar(), i);
        }
    }

    public Vector getFormVars() {
        return this.formVars;
    }

    public int getFormVarCount() {
        return this.formVars.size();
    }

    /**
     * Growing pads the vector with null slots and shrinking drops the tail; zero, which reset
     * uses, empties the list.
     */
    public void setFormVarCount(int i) throws AsnException {
        if (i < 0) {
            throw new AsnException(202, "Invalid FormVarCount.");
        }
        this.formVars.setSize(i);
    }

    public FormDataPart getFileVar(int i) throws AsnException {
        ensureFileVar(i);
        return (FormDataPart) this.fileVars.elementAt(i);
    }

    void ensureFileVar(int i) throws AsnException {
        if (i < 0 || i >= this.fileVars.size()) {
            throw new AsnException(202, "Invalid FileVarIndex.");
        }
        if (this.fileVars.elementAt(i) == null) {
            this.fileVars.setElementAt(new FormDataPart(), i);
        }
    }

    public Vector getFileVars() {
        return this.fileVars;
    }

    public int getFileVarCount() {
        return this.fileVars.size();
    }

    /**
     * Unlike setFormVarCount, growing adds real blank parts rather than null slots; for example,
     * going from 1 to 3 appends two new FormDataPart objects.
     */
    private void ensureFileVarCount(int i) throws AsnException {
        if (i < 0) {
            throw new AsnException(202, "Invalid FileVarCount.");
        } else if (i > this.fileVars.size()) {
            for (int size = this.fileVars.size(); size < i; size++) {
                this.fileVars.add(new FormDataPart());
            }
        } else {
            this.fileVars.setSize(i);
        }
    }

    @Override
    public void get(String str) throws AsnException {
        setUrl(str);
        super.doAction(1);
    }

    @Override
    public void head(String str) throws AsnException {
        setUrl(str);
        super.doAction(3);
    }

    @Override
    public void post(String str) throws AsnException {
        setUrl(str);
        super.doAction(2);
    }

    @Override
    public void put(String str) throws AsnException {
        setUrl(str);
        super.doAction(6);
    }

    // 0 = interrupt, 1 = multipart post, 2 = reset
    private void runAction(int i) throws AsnException {
        // Interrupt skips the lock and the busy check so it can reach an action that is still
        // running; the busy check would otherwise reject it with 532.
        if (i == 0) {
            doInterrupt();
            return;
        }
        File file = null;
        // The busy check, prepareAction and setting the marker happen together under lock, so two
        // callers cannot both pass the check.
        synchronized (lock) {
            if (this.currentAction != 0) {
                throw new AsnException(532, "Busy performing current action.");
            }
            prepareAction();
            this.currentAction = i;
        }
        try {
            switch (i) {
                case 1:
                    this.mimeEncoder.doAction(5);
                    int formVarCount = getFormVarCount();
                    int fileVarCount = getFileVarCount();
                    Vector parts = this.mimeEncoder.getParts();
                    for (int i2 = 0; i2 < formVarCount; i2++) {
                        FormVar formVar = getFormVar(i2);
                        // The value is turned into bytes with httpRequester() as the second
                        // argument and then sent with encoding 0 and no encoding header;
                        // plain-text variables also have their transfer encoding cleared.
                        formVar.setContent(StringUtils.getBytes(formVar.getValue(), httpRequester()));
                        if (formVar.isPlainText()) {
                            formVar.setContentTransferEncoding("");
                        }
                        formVar.setEncoding(0);
                        formVar.setEncodingHeader("");
                        parts.add(formVar);
                    }
                    for (int i3 = 0; i3 < fileVarCount; i3++) {
                        FormDataPart fileVar = getFileVar(i3);
                        // A file part without a content type is sent as application/octet-stream.
                        // With no transfer encoding set it gets encoding 4 and no header;
                        // otherwise the chosen encoding becomes its header.
                        if (fileVar.getContentType().length() == 0) {
                            fileVar.setContentType("application/octet-stream");
                        }
                        if (fileVar.getContentTransferEncoding().length() == 0) {
                            fileVar.setEncoding(4);
                            fileVar.setEncodingHeader("");
                        } else {
                            fileVar.setEncodingHeader(fileVar.getContentTransferEncoding());
                        }
                        parts.add(fileVar);
                    }
                    // With no variables at all, no temporary file or multipart content type is
                    // set, and the request is posted without a multipart body.
                    if (formVarCount + fileVarCount > 0) {
                        file = OPTION_256.createTempFile();
                        this.mimeEncoder.setOutput(StringUtils.openFile(file.toString()));
                        this.mimeEncoder.doAction(3);
                        // The boundary is quoted in the header and has to match the one the
                        // encoder just wrote into the file.
                        setContentType("multipart/form-data; boundary=\"" + this.mimeEncoder.getBoundary() + "\"");
                        setPostDataFile(file.toString());
                    }
                    super.doAction(2);
                    break;
                case 2:
                    setFormVarCount(0);
                    ensureFileVarCount(0);
                    super.doAction(4);
                    break;
            }
            // The temporary file is removed after the post; an exception from deleting it is
            // reported as error 304 instead of ending the action.
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception unused) {
                    reportError(new AsnException(304, "Could not delete temporary file \"" + file.getName() + "\"."));
                }
            }
            synchronized (lock) {
                try {
                    // A pending error with code 201 first calls abort(false, false), ignoring any
                    // failure of that call, before handlePendingError runs.
                    if (pendingError != null) {
                        if (pendingError.getCode() == 201) {
                            try {
                                abort(false, false);
                            } catch (AsnException unused2) {
                            }
                        }
                        handlePendingError();
                    }
                } finally {
                    // Clearing the marker in finally keeps the object usable for later actions
                    // even when handlePendingError throws.
                    this.currentAction = 0;
                    finishAction();
                }
            }
        } catch (Throwable th) {
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception unused3) {
                    reportError(new AsnException(304, "Could not delete temporary file \"" + file.getName() + "\"."));
                }
            }
            synchronized (lock) {
                try {
                    if (pendingError != null) {
                        if (pendingError.getCode() == 201) {
                            try {
                                abort(false, false);
                            } catch (AsnException unused4) {
                            }
                        }
                        handlePendingError();
                    }
                } finally {
                    this.currentAction = 0;
                    finishAction();
                }
            }
            throw th;
        }
    }

    @Override
    public void fireConnected(int i, String str) {
        if (this.listener != null) {
            this.listener.onConnected(i, str);
        }
    }

    @Override
    public void fireStatus(String str, int i, String str2, String str3) {
        if (this.listener != null) {
            this.listener.onStatus(str, i, str2);
        }
    }

    @Override
    public void fireRedirect(String str, boolean[] zArr) {
        if (this.listener != null) {
            this.listener.onRedirect(str, zArr);
        }
    }

    @Override
    public void fireDisconnected(int i, String str) {
        // The superclass is notified before the listener.
        super.fireDisconnected(i, str);
        if (this.listener != null) {
            this.listener.onDisconnected(i, str);
        }
    }

    @Override
    public void fireError(int i, String str) {
        if (this.listener != null) {
            this.listener.onError(i, str);
        }
    }

    @Override
    public void fireHeader(String str, String str2) {
        // Headers and cookies are withheld from the listener while an error is pending.
        if (this.listener != null && pendingError == null) {
            this.listener.onHeader(str, str2);
        }
    }

    @Override
    public void fireSetCookie(String str, String str2, String str3, String str4, String str5, boolean z) {
        if (this.listener != null && pendingError == null) {
            this.listener.onSetCookie(str, str2, str3, str4, str5, z);
        }
    }

    @Override
    public void fireStartTransfer(int i) {
        if (this.listener != null) {
            if (i == 0) {
                this.listener.onProgress(0);
            } else {
                this.listener.onStartTransfer(i);
            }
        }
    }

    @Override
    public void fireTransfer(int i, long j, byte[] bArr) {
        if (this.listener != null) {
            int percent = this.rangeReaders[i].percentOf(j);
            if (i == 0) {
                this.listener.onProgress(percent);
            } else {
                this.listener.onTransfer(i, j, percent, bArr);
            }
        }
    }

    @Override
    public void fireEndTransfer(int i) {
        if (this.listener != null) {
            if (i == 0) {
                this.listener.onProgress(100);
            } else {
                this.listener.onEndTransfer(i);
            }
        }
    }

    @Override
    public void fireLog(int i, String str, String str2) {
        if (this.listener != null) {
            this.listener.onLog(i, str, str2);
        }
    }

    @Override
    public void fireConnectionStatus(String str, int i, String str2) {
        if (this.listener != null) {
            this.listener.onConnectionStatus(str, i, str2);
        }
    }

}
