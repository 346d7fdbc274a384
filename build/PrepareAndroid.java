// Build step run by the pom (exec-maven-plugin, phase initialize) as `java PrepareAndroid.java AARS TARGET SRC_MAIN`.
// Maven puts no AAR on a class path: this unpacks each AAR's classes.jar (and libs/*.jar) into TARGET/classes,
// its res/ beside it, then runs Debian's aapt over the app's res and theirs to write R (for the app and for
// each library package) under TARGET/generated-sources/r and the resource apk TARGET/resources.ap_ that
// Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        // Arguments are read by position with no check, so fewer than three makes this line throw
        // before anything is written.
        Path aars = Paths.get(args[0]), target = Paths.get(args[1]), main = Paths.get(args[2]);
        // Each AAR's resources land under TARGET/aar-res/<aar name>/res, because the copied entry
        // names keep their "res/" prefix.
        Path classes = target.resolve("classes"), resRoot = target.resolve("aar-res");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // AARS must be an existing directory, since listFiles returns null otherwise and the sort
        // below would throw.
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the unpack order, so when two jars hold the same class path
        // the later AAR by name overwrites it, and the -S order handed to aapt stays the same from
        // build to build.
        Arrays.sort(files);
        // A regex rather than an XML parser, so it takes the first package="..." found anywhere in
        // the manifest text.
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (File aar : files) {
            // Strips the extension, e.g. "foo-1.0.aar" becomes the directory name "foo-1.0".
            String name = aar.getName().replace(".aar", "");
            Path res = resRoot.resolve(name);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Matches classes.jar and every jar anywhere under libs/, and expands them all
                    // into one shared classes directory, so the code of every AAR ends up on the
                    // single output class path.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzip(new ZipInputStream(in), classes);
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // For example, res/values/values.xml is written to
                        // aar-res/<name>/res/values/values.xml.
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else if (n.equals("AndroidManifest.xml") && hasRes(zip)) {
                        try (InputStream in = zip.getInputStream(e)) {
                            Matcher m = pkg.matcher(new String(in.readAllBytes(), "UTF-8"));
                            // With no match, the AAR's resources are still compiled, but no R is
                            // generated in its package.
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
            }
            // This is checked after the entry loop, so each AAR with resources is added once, in
            // sorted order.
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites the existing outputs, and -m creates the package directories under the -J
        // directory where R.java is written.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", main.resolve("AndroidManifest.xml").toString(), "-S", main.resolve("res").toString()));
        // Library resource directories follow the app's own; --auto-add-overlay lets aapt accept
        // resources that exist only in these later directories.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // -I points at the framework-res.apk path used by Debian's package so that android:
        // resources resolve; the ':'-joined list asks aapt for one extra R per library package.
        cmd.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk", "--auto-add-overlay",
                "--extra-packages", String.join(":", packages), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build console; waitFor blocks until aapt exits, and
        // any nonzero exit fails the Maven step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static boolean hasRes(ZipFile zip) {
        return zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
    }

    static void unzip(ZipInputStream in, Path dir) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Directory entries are skipped because parent directories are created for each file;
            // MANIFEST.MF is skipped so no jar's manifest is copied into classes.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            // After normalize, an entry whose name climbs out of dir, e.g. "../x.class", no longer
            // starts with dir and is skipped.
            Path out = dir.resolve(e.getName()).normalize();
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            // Copies from the zip stream only up to the end of the current entry, then the loop
            // moves on to the next.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
