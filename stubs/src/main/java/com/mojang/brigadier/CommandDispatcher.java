// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs typed lines.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /**
     * Parses the whole line first, past the nodes that the source cannot use; only a line that
     * parses to a command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, reader, arguments, source);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries children in registration order and returns the first that parses to the end of the
     * line, backtracking on failure. Brigadier instead tries only the matching literal when the
     * next word names one, otherwise every argument child, and keeps the best of all the parses.
     */
    private Command<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
            }
            return node.getCommand();
        }
        // The first error below a matching child is reported; a word that matches no child is
        // an unknown command.
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            int start = reader.getCursor();
            try {
                Object value = child.parse(reader);
                if (value != null) {
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                    }
                    if (reader.canRead()) {
                        reader.skip();
                    }
                    Map<String, Object> next = new HashMap<>(arguments);
                    if (!child.isLiteral()) {
                        next.put(child.getName(), value);
                    }
                    Command<S> command = parse(child, reader, next, source);
                    arguments.putAll(next);
                    return command;
                }
            } catch (CommandSyntaxException e) {
                if (failure == null) {
                    failure = e;
                }
            }
            reader.setCursor(start);
        }
        throw failure != null ? failure
                : new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
    }
}
