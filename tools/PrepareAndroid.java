import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run before compiling (no Android SDK here): unpacks each AAR listed in target/aars.txt
 * into target/aar/, puts its classes into target/classes, runs Debian's aapt once over the app's and
 * the libraries' resources, and writes each library's R with the symbols of its own R.txt.
 * Usage: java tools/PrepareAndroid.java <project dir> <framework-res.apk> <build dir>
 */
public class PrepareAndroid {
    /**
     * Arguments in order: project directory, framework-res.apk (passed to aapt as -I), build
     * directory. The app's resources always come first in the aapt resource list.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[2]);
        Path classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);

        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        Map<String, Path> libraries = new LinkedHashMap<>();
        List<String> main = aars(target.resolve("aars.txt"));
        for (String aar : aars(target.resolve("aars-test.txt"))) {
            if (!main.contains(aar)) {
                // Test-only AARs (Robolectric's androidx.test): classes only, for the tests.
                Path dir = target.resolve("aar-test").resolve(Path.of(aar).getFileName().toString());
                unzip(Path.of(aar), dir);
                // Test-only AARs are kept apart from the main classes so that they reach only the
                // tests; AARs also in aars.txt are unpacked once, below.
                unzip(dir.resolve("classes.jar"), target.resolve("test-classes"));
            }
        }
        for (String aar : main) {
            Path aarPath = Path.of(aar);
            // ".aar" is dropped from the folder name, so two AARs with the same file name share
            // one folder.
            Path dir = target.resolve("aar").resolve(aarPath.getFileName().toString().replace(".aar", ""));
            unzip(aarPath, dir);
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) {
                unzip(jar, classes);
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> jars = Files.list(dir.resolve("libs"))) {
                    for (Path j : (Iterable<Path>) jars::iterator) {
                        unzip(j, classes);
                    }
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                fixForAapt(res);
                resDirs.add(res);
            }
            // The library's package names its R class. An AAR without a package attribute or R.txt
            // gets no R, and a later AAR with the same package replaces the earlier one's R.txt.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && Files.exists(dir.resolve("R.txt"))) {
                libraries.put(m.group(1), dir.resolve("R.txt"));
            }
        }

        Path symbols = target.resolve("r");
        Files.createDirectories(symbols);
        // The app's res goes first, and aapt gives the first -S match precedence.
        // --auto-add-overlay lets the libraries' folders add resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1]));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt stops the build before any R is written.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Each symbol's value as the app's R.txt gives it, keyed by "type name".
        Map<String, String> values = new LinkedHashMap<>();
        // R.txt lines read "type kind name value", as in "int id title 0x7f0a0001". A limit of 4
        // keeps an int[] value such as "{ 0x1, 0x2 }" in one field.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            writeR(lib.getKey(), Files.readAllLines(lib.getValue()), values, gen);
        }
    }

    private static List<String> aars(Path file) throws IOException {
        String list = Files.readString(file).trim();
        // Entries are split on the platform path separator. An empty file gives no AARs.
        return list.isEmpty() ? List.of() : List.of(list.split(java.io.File.pathSeparator));
    }

    private static void writeR(String pkg, List<String> own, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String line : own) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) {
                continue;
            }
            // A library's ids take the app's numbers, because the single aapt run assigns them
            // all. Symbols absent from the app's table are left out.
            String app = values.get(f[1] + " " + f[2]);
            if (app == null) {
                continue;
            }
            String[] v = app.split(" ", 4);
            // An int[] value is rebuilt from its contents, so "{ 0x1, 0x2 }" stays "{ 0x1, 0x2 }".
            String value = v[0].equals("int[]") ? "{ " + v[3].replaceAll("[{}]", "").trim() + " }" : v[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static ").append(v[0]).append(' ').append(f[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("    public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("    }\n");
        }
        src.append("}\n");
        Path dir = gen.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), src);
    }

    /** Rewrites aapt2-era syntax that aapt v1 rejects, without changing its meaning. */
    private static void fixForAapt(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.toString().endsWith(".xml")) {
                    continue;
                }
                String s = Files.readString(f);
                String t;
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // In values folders, <id/> becomes an <item type="id">, and android:
                    // attributes lose their format, which aapt v1 refuses to redefine.
                    t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // In other XML files, "@id/" references become "@+id/", so the id is declared
                    // wherever it is first used.
                    t = s.replace("\"@id/", "\"@+id/");
                }
                // Only files whose text changed are rewritten.
                if (!t.equals(s)) {
                    Files.writeString(f, t);
                }
            }
        }
    }

    private static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries that would land outside the target folder are skipped, as is META-INF.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // A later archive overwrites files of the same name, so the order of aars.txt
                    // decides which copy wins.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
