// Stand-in for Minecraft's Vec3Argument: three coordinates, each absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(values[0] + (relative[0] ? origin.x : 0), values[1] + (relative[1] ? origin.y : 0),
                    values[2] + (relative[2] ? origin.z : 0));
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
    }

    /**
     * Caret (^) local coordinates are not parsed and whole numbers are not centred in this stub,
     * unlike Minecraft's vec3(), which turns an absolute x or z of 5 into 5.5.
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead() || reader.peek() == ' ') {
                throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
            }
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            if (!relative[i] || (reader.canRead() && reader.peek() != ' ')) {
                values[i] = reader.readDouble();
            }
        }
        return new Coordinates(values, relative);
    }
}
