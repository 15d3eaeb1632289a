/*
 * Walks the files ending in .aar directly inside the folder named by the first argument, opens
 * each one as a zip, and streams the entries of its nested classes.jar into the folder named by
 * the second argument, keeping each entry's relative path. The jar is read through a
 * ZipInputStream over the outer entry's stream, so it is never written to disk whole.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: unzips the classes.jar of every AAR in a folder into a classes folder, since Maven puts
 * no AAR on a class path. Usage: java UnpackAars.java AAR_FOLDER CLASSES_FOLDER
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[1]);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Path.of(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry classesJar = zip.getEntry("classes.jar");
                    // An AAR without a classes.jar adds nothing and is passed over.
                    if (classesJar == null) {
                        continue;
                    }
                    try (InputStream in = zip.getInputStream(classesJar); ZipInputStream jar = new ZipInputStream(in)) {
                        for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry()) {
                            // Directory entries are skipped because the parent folders are made
                            // from each file's path instead.
                            if (entry.isDirectory()) {
                                continue;
                            }
                            Path target = classes.resolve(entry.getName());
                            Files.createDirectories(target.getParent());
                            // This copies only the current entry, because the jar stream ends at
                            // each entry's end. A file from a later AAR with the same path
                            // overwrites the earlier one.
                            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
