package net.dalvavo.golf.control;

import java.util.Objects;

/** A command a button issues, identified by its name; equal names are equal commands. */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name decides equality and the hash, so two Commands with a null name are equal.
        return o instanceof Command && Objects.equals(name, ((Command) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
