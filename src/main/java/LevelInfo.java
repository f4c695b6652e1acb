/*
 * Reads one quest or level record from a DataInputStream in a fixed field order. startGame uses it
 * for accepted quests in the save and for each record in /levels.dat, so both sources must share
 * this layout. Any read error is swallowed, and the remaining fields keep their defaults.
 */
import java.io.DataInputStream;

public final class LevelInfo {
    public String title;
    public String description;
    public String hint;
    public byte kind;
    public byte minLevel;
    public byte maxLevel;
    public byte count;
    public boolean locked;
    public short width;
    public short height;
    public int timeLimit;
    public short[][] spawns;
    public int[] rewards;
    public int[] stats;
    public short id;

    public LevelInfo(DataInputStream dis) {
        try {
            // Fields are read in stream order, which differs from the order in which they are
            // declared above.
            this.id = dis.readShort();
            this.title = dis.readUTF();
            this.description = dis.readUTF();
            this.kind = dis.readByte();
            this.minLevel = dis.readByte();
            this.maxLevel = dis.readByte();
            this.locked = dis.readByte() == 1;
            this.width = dis.readShort();
            this.height = dis.readShort();
            this.timeLimit = dis.readInt();
            // A byte count of spawn pairs follows; each pair is a short followed by a byte widened
            // to short.
            this.spawns = new short[dis.readByte()][2];
            for (byte i = 0; i < this.spawns.length; i++) {
                this.spawns[i][0] = dis.readShort();
                this.spawns[i][1] = (short) dis.readByte();
            }
            this.stats = new int[5];
            this.stats[0] = dis.readShort();
            this.stats[1] = dis.readShort();
            this.stats[2] = dis.readShort();
            this.stats[3] = dis.readInt();
            this.stats[4] = dis.readShort();
            this.rewards = new int[4];
            for (byte i2 = 0; i2 < this.rewards.length; i2++) {
                this.rewards[i2] = dis.readInt();
            }
            this.hint = dis.readUTF();
            this.count = dis.readByte();
        } catch (Exception e) {
        }
    }
}
