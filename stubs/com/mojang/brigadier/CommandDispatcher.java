// Stand-in for brigadier's CommandDispatcher: registers, parses and runs commands and suggests the next word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    // the game's wording of brigadier's built-in errors
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType NO_SEPARATOR =
            new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    /** Where a walk through the input stopped: the node reached, the arguments read, and why it stopped. */
    private record Walk<S>(CommandNode<S> node, Map<String, Object> args, int cursor, List<CommandSyntaxException> errors) {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node held under that name after merging, which may be an earlier node, while
        // brigadier returns the node just built.
        return root.getChild(node.getName());
    }

    /** Runs a command typed without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Walk<S> walk = walk(root, new StringReader(input), source, new LinkedHashMap<>());
        StringReader at = new StringReader(input);
        at.setCursor(walk.cursor());
        if (walk.cursor() < input.length()) {
            if (walk.errors().size() == 1) throw walk.errors().get(0);
            throw (walk.node() == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        if (walk.node().getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(at);
        return walk.node().getCommand().run(new CommandContext<>(source, input, walk.args()));
    }

    /** Completions of the input's last word, sorted, from the nodes the source can use. */
    public List<String> suggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Walk<S> walk = new Walk<>(root, new LinkedHashMap<>(), 0, List.of());
        if (start > 0) {
            String head = input.substring(0, start - 1);
            walk = walk(root, new StringReader(head), source, new LinkedHashMap<>());
            if (walk.cursor() < head.length()) return List.of();
        }
        CommandContext<S> context = new CommandContext<>(source, input, walk.args());
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        // Texts that differ only in case collapse into one here, while brigadier keeps both.
        TreeSet<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : walk.node().getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null) {
                if (child.getName().toLowerCase(java.util.Locale.ROOT).startsWith(literals.getRemainingLowerCase())) literals.suggest(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    found.addAll(child.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join().texts());
                } catch (CommandSyntaxException e) {
                    // a provider that fails offers nothing
                }
            }
        }
        found.addAll(literals.build().texts());
        return new ArrayList<>(found);
    }

    private Walk<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Walk<S> best = null;
        if (reader.canRead()) {
            for (CommandNode<S> child : relevant(node, reader)) {
                if (!child.canUse(source)) continue;
                StringReader r = new StringReader(reader);
                Map<String, Object> a = new LinkedHashMap<>(args);
                try {
                    Object value = parse(child, r);
                    if (r.canRead() && r.peek() != ' ') throw NO_SEPARATOR.createWithContext(r);
                    if (child.getType() != null) a.put(child.getName(), value);
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                    continue;
                }
                Walk<S> w;
                // as brigadier: go on only past a separator with something after it
                if (r.canRead(2)) {
                    r.skip();
                    w = walk(child, r, source, a);
                } else {
                    w = new Walk<>(child, a, r.getCursor(), List.of());
                }
                if (best == null || w.cursor() > best.cursor()
                        || w.cursor() == best.cursor() && w.errors().size() < best.errors().size()) best = w;
            }
        }
        return best != null ? best : new Walk<>(node, args, reader.getCursor(), errors);
    }

    /** As brigadier: a literal that matches the next word alone, else every argument. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.getType() == null) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child.getType() != null) arguments.add(child);
        return arguments;
    }

    private Object parse(CommandNode<S> node, StringReader reader) throws CommandSyntaxException {
        if (node.getType() != null) return node.getType().parse(reader);
        reader.setCursor(reader.getCursor() + node.getName().length());
        return null;
    }
}
