// Stand-in for Fabric API's FabricDataGenerator: nothing is generated here, so it carries nothing.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
