/*
 * Lets the user browse the device file system through FileConnection and pick a file, pick "no
 * file", or cancel; it can also create files, create directories and delete entries. Each command
 * that needs file access stores an operation code and starts a new thread running run(). That
 * thread performs the one operation, rebuilds the list and shows it again, so file I/O stays off
 * the UI thread. List entries carry a two-character prefix ("r " root, "d " directory, "f " file,
 * "- " no file), which run() uses to decide what a selection means. The outcome is published
 * through state, which another thread can poll with waitUntilFinished() before reading
 * getFilename().
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public class FileChooser implements CommandListener, Runnable {

    /**
     * Result codes held in state: NOT_CHOOSEN while browsing, then CANCELED, CHOOSEN_NULL or
     * CHOOSEN once the user is done.
     */
    public static final int NOT_CHOOSEN = -1;

    public static final int CANCELED = 0;

    public static final int CHOOSEN_NULL = 1;

    public static final int CHOOSEN = 2;

    /**
     * Operation codes stored in operation just before each run() thread starts.
     */
    static final int OPERATION_INIT = 0;

    static final int OPERATION_GOTO = 1;

    static final int OPERATION_CHOOSE = 2;

    static final int OPERATION_CREATE_FILE = 3;

    static final int OPERATION_CREATE_DIR = 4;

    static final int OPERATION_DELETE = 5;

    String filename;

    int state = NOT_CHOOSEN;

    int operation;

    Display display;

    /**
     * Connection to the directory being listed. Each operation reopens it, and it stays null until
     * a root or a path has been opened.
     */
    FileConnection fc;

    List list;

    TextBox tb;

    Command cmdBack;

    Command cmdCreateFile;

    Command cmdOKCreateFile;

    Command cmdCreateDir;

    Command cmdOKCreateDir;

    Command cmdDelete;

    Command cmdOKDelete;

    Command cmdCancelDelete;

    // ==========================================
    // CONSTRUCTOR
    // ==========================================

    public FileChooser(Display display, String filename) {
        this.display = display;
        this.filename = filename;
        this.list = new List(".", List.IMPLICIT);
        this.cmdBack = new Command("Back", Command.ITEM, 0);
        this.cmdCreateFile = new Command("Create file", Command.ITEM, 0);
        this.cmdOKCreateFile = new Command("OK", Command.OK, 0);
        this.cmdCreateDir = new Command("Create dir", Command.ITEM, 0);
        this.cmdOKCreateDir = new Command("OK", Command.OK, 0);
        this.cmdDelete = new Command("Delete", Command.ITEM, 0);
        this.cmdOKDelete = new Command("OK", Command.ITEM, 0);
        this.cmdCancelDelete = new Command("Cancel", Command.ITEM, 0);
        this.list.addCommand(cmdBack);
        this.list.setCommandListener(this);

        // A null filename starts from the list of roots; otherwise browsing opens at that path.
        if (filename == null) {
            start(OPERATION_INIT);
        } else {
            start(OPERATION_GOTO);
        }
    }

    public String getFilename() {
        return filename;
    }

    public int getState() {
        return state;
    }

    // ==========================================
    // METHODS
    // ==========================================

    /*
     * Pause the current thread and wait the fileChooser finishes.
     */
    public void waitUntilFinished() {
        while (state == NOT_CHOOSEN) {
            Thread.yield();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.equals(cmdBack)) {
            // With no open connection, the close throws and the exception is ignored; state
            // becomes CANCELED either way.
            try {
                fc.close();
            }
            catch (Exception e) {
            }
            state = CANCELED;
        }
        if (c.equals(cmdCreateFile)) {
            // Text box of up to 40 characters with constraint 0 (any text). Its contents are read
            // in run() after OK starts OPERATION_CREATE_FILE.
            tb = new TextBox("Create file", null, 40, 0);
            tb.addCommand(cmdOKCreateFile);
            tb.setCommandListener(this);
            display.setCurrent(tb);
        }
        if (c.equals(cmdOKCreateFile)) {
            start(OPERATION_CREATE_FILE);
        }

        if (c.equals(cmdCreateDir)) {
            tb = new TextBox("Create directory", null, 40, 0);
            tb.addCommand(cmdOKCreateDir);
            tb.setCommandListener(this);
            display.setCurrent(tb);
        }
        if (c.equals(cmdOKCreateDir)) {
            start(OPERATION_CREATE_DIR);
        }

        if (c.equals(cmdDelete)) {
            Alert alert = new Alert("Delete", "Delete selected file?", null,
                    AlertType.CONFIRMATION);
            alert.addCommand(cmdOKDelete);
            alert.addCommand(cmdCancelDelete);
            alert.setCommandListener(this);
            // Shows the confirmation with list as the screen to return to once the alert is
            // dismissed.
            display.setCurrent(alert, list);
        }
        if (c.equals(cmdOKDelete)) {
            start(OPERATION_DELETE);
        }
        if (c.equals(cmdCancelDelete)) {
            display.setCurrent(list);
        }
        // SELECT_COMMAND is what an IMPLICIT list sends when an item is chosen.
        if (c.equals(List.SELECT_COMMAND)) {
            start(OPERATION_CHOOSE);
        }
    }

    public void run() {
        // The "Please wait..." form stays up until the operation calls display.setCurrent again.
        // Choosing a file or "no file" returns before that and only sets state.
        display.setCurrent(new Form("Please wait..."));

        if (operation == OPERATION_INIT) {
            list.deleteAll();
            list.setTitle(".");
            Enumeration e = FileSystemRegistry.listRoots();
            while (e.hasMoreElements()) {
                list.append("r " + e.nextElement(), null);
            }
            list.append("- NULL (no file)", null);
            display.setCurrent(list);
        }
        if (operation == OPERATION_GOTO) {
            try {
                // The path is opened read-only. If it names a file, it is reopened at its
                // directory, and that file's "f " entry is then selected. For "/root1/dir/a.txt",
                // getName gives "a.txt" and getPath gives "/root1/dir/".
                fc = (FileConnection) Connector.open("file://" + filename,
                        Connector.READ);

                String name = fc.getName();
                if (!fc.isDirectory()) {
                    fc = (FileConnection) Connector.open("file://"
                            + fc.getPath(), Connector.READ);
                }
                updateList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.getString(i).equals("f " + name)) {
                        list.setSelectedIndex(i, true);
                    }
                }
                display.setCurrent(list);
            }
            catch (Exception e) {
                // Any failure opening the starting path falls back to the list of roots on a new
                // thread.
                start(OPERATION_INIT);
            }
        }

        if (operation == OPERATION_CHOOSE) {
            try {
                String s = list.getString(list.getSelectedIndex());
                if (s.startsWith("f")) {
                    // For a directory connection, getPath is the parent and getName is the
                    // directory's own name with a trailing slash. So "/root1/" + "dir/" + "a.txt"
                    // yields "/root1/dir/a.txt".
                    filename = fc.getPath() + fc.getName()
                            + s.substring(2);
                    state = CHOOSEN;
                    return;
                } else if (s.startsWith("d")) {
                    // Opens the subdirectory, or for "d .." the parent folder (the emulator's
                    // setFileConnection does not move). Above a root there is no parent.
                    String url = s.equals("d ..") ? "file://" + fc.getPath()
                            : fc.getURL() + s.substring(2);
                    // A target URL equal to the current one means there is no higher level, and
                    // the exception sends the user to the root list.
                    if (url.equals(fc.getURL())) {
                        throw new IllegalArgumentException();
                    }
                    fc = (FileConnection) Connector.open(url, Connector.READ);
                } else if (s.startsWith("r")) {
                    fc = (FileConnection) Connector.open("file:///"
                            + s.substring(2), Connector.READ);
                } else if (s.startsWith("-")) {
                    state = CHOOSEN_NULL;
                    return;
                }
                updateList();
            }
            catch (IllegalArgumentException iae) {
                start(OPERATION_INIT);
            }
            catch (IOException ioe) {
            }
            // After an IOException, fc and the list are left as they were, and the list is shown
            // again.
            display.setCurrent(list);
        }

        if (operation == OPERATION_CREATE_FILE) {
            // Keeps the current directory's URL so fc can be reopened on it afterwards, whether or
            // not creation worked, since the new file's connection replaces fc.
            String url = fc.getURL();
            try {
                fc = (FileConnection) Connector.open(url + tb.getString(),
                        Connector.READ_WRITE);
                fc.create();
                list.append("f " + tb.getString(), null);
                list.setSelectedIndex(list.size() - 1, true);
                display.setCurrent(list);
            }
            catch (Exception e) {
                Alert alert = new Alert("Error", "Impossible to create the "
                        + "file. Possible reasons include that the file "
                        + "already exists.", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, list);
            }
            try {
                fc = (FileConnection) Connector.open(url, Connector.READ);
            }
            catch (IOException ioe) {
            }
        }

        if (operation == OPERATION_CREATE_DIR) {
            String url = fc.getURL();
            try {
                String dir = tb.getString();
                // A trailing slash marks a directory URL for FileConnection and matches how
                // updateList labels directories.
                if (!dir.endsWith("/")) {
                    dir = dir + "/";
                }
                fc = (FileConnection) Connector.open(url + dir,
                        Connector.READ_WRITE);
                fc.mkdir();
                list.append("d " + dir, null);
                list.setSelectedIndex(list.size() - 1, true);
                display.setCurrent(list);
            }
            catch (Exception e) {
                Alert alert = new Alert("Error", "Impossible to create "
                        + "the directory. Possible reasons include that "
                        + "the directory already exists.", null,
                        AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, list);
            }
            try {
                fc = (FileConnection) Connector.open(url, Connector.READ);
            }
            catch (IOException ioe) {
            }
        }

        if (operation == OPERATION_DELETE) {
            if (fc == null) {
                display.setCurrent(list);
                return;
            }
            String url = fc.getURL();
            try {
                String s = list.getString(list.getSelectedIndex());
                // Roots, the no-file entry and the parent link cannot be deleted; throwing here
                // reuses the error alert below.
                if ((s.startsWith("r")) || (s.startsWith("-"))
                        || (s.startsWith("d .."))) {
                    throw new IOException();
                }
                fc = (FileConnection) Connector.open(url + s.substring(2),
                        Connector.READ_WRITE);
                fc.delete();

                display.setCurrent(list);
            }
            catch (Exception e) {
                Alert alert = new Alert("Error", "Impossible to "
                        + "delete. Possible reasons include either it "
                        + "is a root or a non-empty directory.", null,
                        AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, list);
            }
            try {
                fc = (FileConnection) Connector.open(url, Connector.READ);
            }
            catch (IOException ioe) {
            }
            // Rebuilds the list from the reopened directory so a deleted entry disappears.
            updateList();
        }

        // The roots list has no current directory, so the create and delete commands are removed
        // there and added for every other operation. Operations that return early leave the
        // commands as they were.
        if (operation == OPERATION_INIT) {
            list.removeCommand(cmdCreateFile);
            list.removeCommand(cmdCreateDir);
            list.removeCommand(cmdDelete);
        } else {
            list.addCommand(cmdCreateFile);
            list.addCommand(cmdCreateDir);
            list.addCommand(cmdDelete);
        }
    }

    private void start(int operation) {
        this.operation = operation;
        new Thread(this).start();
    }

    /**
     * Rebuilds the list from fc: "d .." first, then subdirectories, then files, each group in
     * listing order. The true flag includes hidden entries. The title is the directory's full
     * path, such as "/root1/dir/".
     */
    private void updateList() {
        list.deleteAll();
        list.append("d ..", null);
        Enumeration e = null;
        try {
            e = fc.list("*", true);
        }
        catch (IOException ioe) {
        }
        Vector d = new Vector();
        Vector f = new Vector();
        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            if (s.endsWith("/")) {
                d.addElement("d " + s);
            } else {
                f.addElement("f " + s);
            }
        }
        for (int i = 0; i < d.size(); i++) {
            list.append((String) d.elementAt(i), null);
        }
        for (int i = 0; i < f.size(); i++) {
            list.append((String) f.elementAt(i), null);
        }
        list.setTitle(fc.getPath() + fc.getName());
    }
}
