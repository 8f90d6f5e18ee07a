/*
 * A symbol table: maps the symbols the files write (mojmap names) to the names of one namespace
 * of one release, such as "official" or "intermediary", for FabricNames to translate further
 * through the mod loader. Tables are UTF-8 resources at neutron/adapter/symbols/<release>/
 * <namespace>.tsv, shipped in 001_adapter/src/main/resources, one row a line, columns split by
 * tabs:
 *
 *   namespace  <namespace>                          first line: the namespace the table is in
 *   <class>    <name>                               a class, in internal form
 *   <owner>#<name>(<descriptor>)  <name>            a method or constructor
 *   <owner>#<name>  <name>  <descriptor>            a field, with its type's descriptor
 *
 * Symbols and field descriptors are written in mojmap names; a descriptor is handed out with each
 * class in it mapped through the class rows. A class without a row (the JDK's, a library's) keeps
 * its name, while a member without a row gives UnresolvedSymbolException. load throws
 * IOException when the release has no table in that namespace, which FabricNames takes as
 * "try another namespace". FabricNames.open reaches load by reflection.
 */
package neutron.adapter.symbols;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

/** One release's symbol table in one namespace, read from a resource. */
public final class TableNameResolver implements NameResolver {

    // Each object type "Lname;" in a descriptor, the internal name in group 1.
    private static final Pattern OBJECT = Pattern.compile("L([^;]+);");

    private record Member(String name, String descriptor) {}

    private final String release;
    private final String namespace;
    private final Map<String, String> classes = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();

    private TableNameResolver(String release, String namespace) {
        this.release = release;
        this.namespace = namespace;
    }

    /** Reads the table of release in namespace from the resources of the given loader. */
    public static NameResolver load(ClassLoader resources, String release, String namespace)
            throws IOException {
        String path = "neutron/adapter/symbols/" + release + "/" + namespace + ".tsv";
        InputStream input = resources.getResourceAsStream(path);
        if (input == null) throw new FileNotFoundException("No symbol table " + path);
        try (BufferedReader lines = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String[] header = split(lines.readLine());
            if (header == null || header.length != 2 || !header[0].equals("namespace")) {
                throw new IOException("Symbol table " + path + " does not start with its namespace");
            }
            TableNameResolver table = new TableNameResolver(release, header[1]);
            int number = 1;
            for (String line; (line = lines.readLine()) != null; ) {
                number++;
                if (line.isEmpty()) continue;
                String[] row = split(line);
                boolean member = row[0].indexOf('#') >= 0;
                boolean method = row[0].indexOf('(') >= 0;
                // Classes and methods have two columns, fields three.
                if (row.length != (member && !method ? 3 : 2)) {
                    throw new IOException("Malformed row " + number + " in " + path);
                }
                if (!member) table.classes.put(row[0], row[1]);
                else table.members.put(row[0], new Member(row[1],
                        method ? row[0].substring(row[0].indexOf('(')) : row[2]));
            }
            return table;
        }
    }

    private static String[] split(String line) {
        return line == null ? null : line.split("\t", -1);
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public boolean has(String symbol) {
        return symbol != null && (symbol.indexOf('#') < 0 || members.containsKey(symbol));
    }

    @Override
    public String className(String symbol) {
        if (symbol == null || symbol.indexOf('#') >= 0) throw missing(symbol);
        return classes.getOrDefault(symbol, symbol);
    }

    @Override
    public String owner(String symbol) {
        member(symbol);
        return className(symbol.substring(0, symbol.indexOf('#')));
    }

    @Override
    public String memberName(String symbol) {
        return member(symbol).name;
    }

    @Override
    public String descriptor(String symbol) {
        // Rewrites every object type with its mapped name; quoteReplacement keeps a '$' of a
        // nested class literal.
        Matcher objects = OBJECT.matcher(member(symbol).descriptor);
        StringBuilder mapped = new StringBuilder();
        while (objects.find()) {
            objects.appendReplacement(mapped, Matcher.quoteReplacement(
                    "L" + classes.getOrDefault(objects.group(1), objects.group(1)) + ";"));
        }
        return objects.appendTail(mapped).toString();
    }

    private Member member(String symbol) {
        Member member = symbol == null ? null : members.get(symbol);
        if (member == null) throw missing(symbol);
        return member;
    }

    private UnresolvedSymbolException missing(String symbol) {
        return new UnresolvedSymbolException(symbol, release, namespace);
    }
}
