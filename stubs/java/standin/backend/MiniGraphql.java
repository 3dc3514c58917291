/*
 * Parses a GraphQL request text once, then runs one operation: root fields come from a
 * RootResolver callback, and every nested selection is read from the JSON source objects.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend, which can't be had here: a small GraphQL executor.
 * It parses the document the client sends (operations, fragments, inline fragments, aliases,
 * arguments, variables) and projects a source object tree onto its selection sets, so each answer
 * holds exactly the fields asked for. Root fields are resolved by a callback; below the root,
 * fields are read from JSON source objects by name, and {@code images(types: ...)} is filtered.
 */
final class MiniGraphql {

    /** Interfaces and unions of the app's schema: a fragment on one of these applies to any object. */
    static final Set<String> ABSTRACT_TYPES = Set.of("ActionsUnion", "AmazonContent", "AppleContent",
            "Content", "ContentUnion", "CreditUnion", "DownloadFlowAction", "ExtrasUnion", "GoogleContent",
            "LiveChannelContentUnion", "Notice", "Person", "Plan", "PlanChange", "PlayFlowAction",
            "PreviewAccountDeletion", "RequestAccountDeletion", "ResumeNoticeEpisodeContent", "RokuContent",
            "Streamable", "SubscriptionFieldValueUnion", "TypedPlayFlowAction", "UserStatusUnion");

    interface RootResolver {
        /** Returns the source value of a root field (JsonObject, JsonArray, primitive or JsonNull). */
        JsonElement resolve(String field, Map<String, Object> args);
    }

    static final class Field {
        String alias, name;
        Map<String, Object> args = new LinkedHashMap<>();
        List<Object> selections; // Field, Spread, Inline
        String key() { return alias != null ? alias : name; }
    }
    static final class Spread { String name; }
    static final class Inline { String typeCondition; List<Object> selections; }
    static final class Fragment { String typeCondition; List<Object> selections; }
    record Var(String name) { }
    record EnumVal(String name) { }

    static final class Document {
        final Map<String, List<Object>> operations = new LinkedHashMap<>();
        final Map<String, Fragment> fragments = new HashMap<>();
    }

    // ---------------------------------------------------------------- parser
    private final String src;
    private int pos;

    private MiniGraphql(String src) { this.src = src; }

    static Document parse(String text) {
        MiniGraphql p = new MiniGraphql(text);
        Document doc = new Document();
        while (true) {
            p.skip();
            if (p.pos >= p.src.length()) break;
            if (p.peek() == '{') { doc.operations.put("", p.selectionSet()); continue; }
            String kw = p.name();
            if (kw.equals("fragment")) {
                String n = p.name();
                p.name(); // "on"
                Fragment f = new Fragment();
                f.typeCondition = p.name();
                // Directives are parsed and dropped here and at every other directives() call, so
                // @skip and @include never remove a field in this stub, unlike GraphQL, where they
                // do.
                p.directives();
                f.selections = p.selectionSet();
                doc.fragments.put(n, f);
            } else { // query / mutation / subscription
                p.skip();
                String opName = Character.isLetter(p.peek()) || p.peek() == '_' ? p.name() : "";
                p.skip();
                // Variable definitions are skipped whole, so their default values never apply: a
                // variable the request leaves out resolves to null here, unlike GraphQL, which
                // uses the declared default.
                if (p.peek() == '(') p.skipBalanced('(', ')');
                p.directives();
                doc.operations.put(opName, p.selectionSet());
            }
        }
        return doc;
    }

    private char peek() { return src.charAt(pos); }

    private void skip() {
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == '#') { while (pos < src.length() && src.charAt(pos) != '\n') pos++; }
            else if (Character.isWhitespace(c) || c == ',') pos++;
            else break;
        }
    }

    private void expect(char c) {
        skip();
        if (pos >= src.length() || src.charAt(pos) != c) throw new IllegalArgumentException("GraphQL syntax: expected '" + c + "' at " + pos);
        pos++;
    }

    private String name() {
        skip();
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
        if (start == pos) throw new IllegalArgumentException("GraphQL syntax: name expected at " + pos);
        return src.substring(start, pos);
    }

    private void skipBalanced(char open, char close) {
        int depth = 0;
        do {
            char c = src.charAt(pos++);
            if (c == '"') { while (src.charAt(pos) != '"') { if (src.charAt(pos) == '\\') pos++; pos++; } pos++; }
            else if (c == open) depth++;
            else if (c == close) depth--;
        } while (depth > 0);
    }

    private void directives() {
        skip();
        while (pos < src.length() && peek() == '@') {
            pos++; name(); skip();
            if (peek() == '(') skipBalanced('(', ')');
            skip();
        }
    }

    private List<Object> selectionSet() {
        expect('{');
        List<Object> list = new ArrayList<>();
        while (true) {
            skip();
            if (peek() == '}') { pos++; return list; }
            if (src.startsWith("...", pos)) {
                pos += 3;
                skip();
                if (peek() == '{' || src.startsWith("on", pos) && !Character.isLetterOrDigit(src.charAt(pos + 2)) && src.charAt(pos + 2) != '_') {
                    Inline in = new Inline();
                    if (peek() != '{') { name(); in.typeCondition = name(); }
                    directives();
                    in.selections = selectionSet();
                    list.add(in);
                } else {
                    Spread s = new Spread();
                    s.name = name();
                    directives();
                    list.add(s);
                }
                continue;
            }
            Field f = new Field();
            String n = name();
            skip();
            if (peek() == ':') { pos++; f.alias = n; f.name = name(); } else f.name = n;
            skip();
            if (peek() == '(') {
                pos++;
                while (true) {
                    skip();
                    if (peek() == ')') { pos++; break; }
                    String an = name();
                    expect(':');
                    f.args.put(an, value());
                }
            }
            directives();
            skip();
            if (peek() == '{') f.selections = selectionSet();
            list.add(f);
        }
    }

    private Object value() {
        skip();
        char c = peek();
        if (c == '$') { pos++; return new Var(name()); }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (src.charAt(pos) != '"') {
                char ch = src.charAt(pos++);
                if (ch == '\\') {
                    char e = src.charAt(pos++);
                    switch (e) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case 'u' -> { sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16)); pos += 4; }
                        default -> sb.append(e);
                    }
                } else sb.append(ch);
            }
            pos++;
            return sb.toString();
        }
        if (c == '[') {
            pos++;
            List<Object> l = new ArrayList<>();
            while (true) { skip(); if (peek() == ']') { pos++; return l; } l.add(value()); }
        }
        if (c == '{') {
            pos++;
            Map<String, Object> m = new LinkedHashMap<>();
            while (true) {
                skip();
                if (peek() == '}') { pos++; return m; }
                String k = name();
                expect(':');
                m.put(k, value());
            }
        }
        if (c == '-' || Character.isDigit(c)) {
            int start = pos++;
            while (pos < src.length() && ("0123456789.eE+-".indexOf(src.charAt(pos)) >= 0)) pos++;
            String num = src.substring(start, pos);
            return num.contains(".") || num.contains("e") || num.contains("E") ? (Object) Double.parseDouble(num) : (Object) Long.parseLong(num);
        }
        String n = name();
        return switch (n) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            case "null" -> null;
            default -> new EnumVal(n);
        };
    }

    // ---------------------------------------------------------------- executor

    /** Runs the named (or only) operation; returns the "data" object. */
    static JsonObject execute(Document doc, String operationName, JsonObject variables, RootResolver root) {
        // A null or unknown operationName falls back to the first operation parsed. GraphQL
        // instead reports an error when the name matches nothing, or when it is null and the
        // document holds several operations.
        List<Object> ops = operationName != null && doc.operations.containsKey(operationName)
                ? doc.operations.get(operationName) : doc.operations.values().iterator().next();
        Exec ex = new Exec(doc, variables == null ? new JsonObject() : variables);
        JsonObject out = new JsonObject();
        // The root selection is always collected as type "Query", even for a mutation, whereas
        // GraphQL uses the Mutation root type there.
        for (Field f : ex.collect(ops, "Query")) {
            JsonElement v = root.resolve(f.name, ex.args(f));
            ex.put(out, f, v);
        }
        return out;
    }

    private static final class Exec {
        final Document doc;
        final JsonObject vars;

        Exec(Document doc, JsonObject vars) { this.doc = doc; this.vars = vars; }

        /** Flattens a selection set for an object of the given type, in order. */
        List<Field> collect(List<Object> selections, String typename) {
            List<Field> out = new ArrayList<>();
            for (Object s : selections) {
                if (s instanceof Field f) out.add(f);
                else if (s instanceof Inline in) {
                    if (applies(in.typeCondition, typename)) out.addAll(collect(in.selections, typename));
                } else if (s instanceof Spread sp) {
                    Fragment fr = doc.fragments.get(sp.name);
                    if (fr == null) throw new IllegalArgumentException("Unknown fragment " + sp.name);
                    if (applies(fr.typeCondition, typename)) out.addAll(collect(fr.selections, typename));
                }
            }
            return out;
        }

        boolean applies(String condition, String typename) {
            // Any condition naming an abstract type matches every object, and an object without
            // __typename matches every condition. GraphQL applies such a fragment only when the
            // object's type implements the interface or belongs to the union.
            return condition == null || typename == null || condition.equals(typename) || ABSTRACT_TYPES.contains(condition);
        }

        Map<String, Object> args(Field f) {
            Map<String, Object> m = new LinkedHashMap<>();
            f.args.forEach((k, v) -> m.put(k, resolveValue(v)));
            return m;
        }

        Object resolveValue(Object v) {
            if (v instanceof Var var) {
                JsonElement e = vars.get(var.name());
                return e == null || e.isJsonNull() ? null : BackendState.GSON.fromJson(e, Object.class);
            }
            if (v instanceof EnumVal en) return en.name();
            if (v instanceof List<?> l) { List<Object> r = new ArrayList<>(); for (Object o : l) r.add(resolveValue(o)); return r; }
            if (v instanceof Map<?, ?> m) { Map<String, Object> r = new LinkedHashMap<>(); m.forEach((k, x) -> r.put((String) k, resolveValue(x))); return r; }
            return v;
        }

        /** Writes the projection of source value v for field f into out (merging repeated keys). */
        void put(JsonObject out, Field f, JsonElement v) {
            JsonElement existing = out.get(f.key());
            out.add(f.key(), project(f, v, existing));
        }

        JsonElement project(Field f, JsonElement v, JsonElement existing) {
            if (v == null || v.isJsonNull()) return JsonNull.INSTANCE;
            // Leaf values are passed through unchanged, without the scalar coercion GraphQL
            // applies. An object or array under a field with no selection set is returned whole,
            // where GraphQL rejects the query.
            if (f.selections == null) return v;
            if (v.isJsonArray()) {
                JsonArray in = v.getAsJsonArray();
                JsonArray ex = existing != null && existing.isJsonArray() ? existing.getAsJsonArray() : null;
                JsonArray res = new JsonArray();
                for (int i = 0; i < in.size(); i++) res.add(project(f, in.get(i), ex != null && i < ex.size() ? ex.get(i) : null));
                return res;
            }
            JsonObject srcObj = v.getAsJsonObject();
            JsonObject target = existing != null && existing.isJsonObject() ? existing.getAsJsonObject() : new JsonObject();
            String typename = srcObj.has("__typename") ? srcObj.get("__typename").getAsString() : null;
            for (Field sub : collect(f.selections, typename)) {
                JsonElement sv;
                if (sub.name.equals("__typename")) sv = typename == null ? JsonNull.INSTANCE : new JsonPrimitive(typename);
                else if (sub.name.equals("images") && !sub.args.isEmpty() && srcObj.has("images")) sv = filterImages(srcObj.get("images"), args(sub));
                else if (sub.name.equals("image") && srcObj.has("images")) sv = firstImage(srcObj.get("images"), args(sub));
                else {
                    // A field with no matching source member becomes null, and the only trace is a
                    // log line when verbose. GraphQL would reject a field its schema does not
                    // define before running the query.
                    sv = srcObj.get(sub.name);
                    if (sv == null && !srcObj.has(sub.name)) BackendState.log("graphql: no source field '" + sub.name + "' on " + (typename == null ? "object" : typename));
                }
                put(target, sub, sv);
            }
            return typenameFirst(target);
        }

        static JsonObject typenameFirst(JsonObject o) {
            if (!o.has("__typename")) return o;
            JsonObject r = new JsonObject();
            r.add("__typename", o.get("__typename"));
            for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().equals("__typename")) r.add(e.getKey(), e.getValue());
            return r;
        }

        /** images(types: [{type, aspectRatio, size, variant}]): keeps the images matching one of the specs. */
        static JsonElement filterImages(JsonElement images, Map<String, Object> args) {
            Object types = args.get("types");
            if (!(types instanceof List<?> specs)) return images;
            JsonArray res = new JsonArray();
            for (Object spec : specs) {
                for (JsonElement img : images.getAsJsonArray()) {
                    if (matches(img.getAsJsonObject(), (Map<?, ?>) spec)) { res.add(img); break; }
                }
            }
            return res;
        }

        static JsonElement firstImage(JsonElement images, Map<String, Object> args) {
            Object spec = args.containsKey("type") ? args.get("type") : args;
            for (JsonElement img : images.getAsJsonArray())
                if (spec instanceof Map<?, ?> m && matches(img.getAsJsonObject(), m)) return img;
            return images.getAsJsonArray().isEmpty() ? JsonNull.INSTANCE : images.getAsJsonArray().get(0);
        }

        static boolean matches(JsonObject img, Map<?, ?> spec) {
            for (String k : List.of("type", "aspectRatio", "size")) {
                Object want = spec.get(k);
                // aspectRatio is asked for as AspectRatioEnum (AR_16_9) and answered as a String ("16_9").
                if (want != null && img.has(k) && !img.get(k).getAsString().replace("AR_", "").equals(want.toString().replace("AR_", ""))) return false;
            }
            Object variant = spec.get("variant");
            // The schema's ImageVariantEnum: a spec without a variant asks for the plain ("default") image.
            String has = img.has("variant") && !img.get("variant").isJsonNull() ? img.get("variant").getAsString() : "default";
            return (variant == null ? "default" : variant.toString()).equals(has);
        }
    }
}
