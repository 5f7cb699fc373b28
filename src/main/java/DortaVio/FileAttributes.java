package DortaVio;

/**
 * SFTP file attributes (draft-ietf-secsh-filexfer-02, "ATTRS"): flags, then the size, the owner
 * and group ids, the permissions, and the access and modification times (seconds since 1970)
 * for the flags that are set.
 */
class FileAttributes {

	public static final int FLAG_SIZE = 0x00000001;
	public static final int FLAG_UIDGID = 0x00000002;
	public static final int FLAG_PERMISSIONS = 0x00000004;
	public static final int FLAG_ACMODTIME = 0x00000008;
	public static final int FLAG_EXTENDED = 0x80000000;

	private static final int S_IFMT = 0170000;
	private static final int S_IFDIR = 0040000;
	private static final int S_IFLNK = 0120000;
	private static final int S_IFREG = 0100000;

	private int flags = 0;
	private long size = 0;
	private int uid = 0;
	private int gid = 0;
	private int permissions = 0;
	private long accessTime = 0;
	private long modifiedTime = 0;

	public int getFlags() {
		return flags;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
		flags |= FLAG_SIZE;
	}

	public int getUid() {
		return uid;
	}

	public int getGid() {
		return gid;
	}

	public void setOwner(int uid, int gid) {
		this.uid = uid;
		this.gid = gid;
		flags |= FLAG_UIDGID;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
		flags |= FLAG_PERMISSIONS;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setTimes(long accessTime, long modifiedTime) {
		this.accessTime = accessTime;
		this.modifiedTime = modifiedTime;
		flags |= FLAG_ACMODTIME;
	}

	public boolean hasTimes() {
		return (flags & FLAG_ACMODTIME) != 0;
	}

	public boolean isDirectory() {
		return (flags & FLAG_PERMISSIONS) != 0 && (permissions & S_IFMT) == S_IFDIR;
	}

	public boolean isSymLink() {
		return (flags & FLAG_PERMISSIONS) != 0 && (permissions & S_IFMT) == S_IFLNK;
	}

	/** The permissions as ls shows them, for example "drwxr-xr-x". */
	public String getPermissionText() {
		StringBuilder sb = new StringBuilder();
		int type = permissions & S_IFMT;
		sb.append(type == S_IFDIR ? 'd' : type == S_IFLNK ? 'l' : type == S_IFREG || type == 0 ? '-' : '?');
		String rwx = "rwxrwxrwx";
		for (int i = 0; i < 9; i++) {
			sb.append((permissions & (1 << (8 - i))) != 0 ? rwx.charAt(i) : '-');
		}
		return sb.toString();
	}

	public void write(PacketBuffer pb) {
		pb.writeIntValue(flags & ~FLAG_EXTENDED);
		if ((flags & FLAG_SIZE) != 0) {
			pb.writeLong(size);
		}
		if ((flags & FLAG_UIDGID) != 0) {
			pb.writeIntValue(uid);
			pb.writeIntValue(gid);
		}
		if ((flags & FLAG_PERMISSIONS) != 0) {
			pb.writeIntValue(permissions);
		}
		if ((flags & FLAG_ACMODTIME) != 0) {
			pb.writeInt(accessTime);
			pb.writeInt(modifiedTime);
		}
	}

	public static FileAttributes read(PacketBuffer pb) {
		FileAttributes a = new FileAttributes();
		a.flags = pb.readInt();
		if ((a.flags & FLAG_SIZE) != 0) {
			a.size = pb.readLong();
		}
		if ((a.flags & FLAG_UIDGID) != 0) {
			a.uid = pb.readInt();
			a.gid = pb.readInt();
		}
		if ((a.flags & FLAG_PERMISSIONS) != 0) {
			a.permissions = pb.readInt();
		}
		if ((a.flags & FLAG_ACMODTIME) != 0) {
			a.accessTime = pb.readUnsigned(4);
			a.modifiedTime = pb.readUnsigned(4);
		}
		if ((a.flags & FLAG_EXTENDED) != 0) {
			int count = pb.readInt();
			for (int i = 0; i < count; i++) {
				pb.readLengthPrefixedBytes();
				pb.readLengthPrefixedBytes();
			}
		}
		return a;
	}
}
