package com.ralvalor.prs.authentication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 
 * Description: 一条鉴权规则: which callers (IP addresses and ports) may use which local tables.
 * <p>
 * Written as three parts separated by "|": {@code <ips>|<ports>|<tables>}, each part a comma list
 * or "*" for any:
 * <ul>
 * <li>ips: exact addresses ("10.1.2.3"), IPv4 wildcards ("10.1.*.*") or IPv4 CIDR blocks
 * ("10.1.0.0/16")</li>
 * <li>ports: single ports ("8080") or inclusive ranges ("1024-65535")</li>
 * <li>tables: local table names, compared without regard to case</li>
 * </ul>
 * Example: {@code 10.1.0.0/16,192.168.1.20|*|T_RK_JBXX,T_CL_JBXX}.
 */
final class AuthRule {

	private static final String ANY = "*";

	private final String source;

	private final List<String> ips = new ArrayList<String>();

	private final boolean anyIp;

	/** pairs of inclusive [from, to] */
	private final List<int[]> ports = new ArrayList<int[]>();

	private final boolean anyPort;

	private final Set<String> tables = new HashSet<String>();

	private final boolean anyTable;

	private AuthRule(String source, String ipPart, String portPart, String tablePart) {
		this.source = source;
		this.anyIp = ANY.equals(ipPart.trim());
		if (!anyIp) {
			for (String ip : split(ipPart)) {
				ips.add(ip);
			}
		}
		this.anyPort = ANY.equals(portPart.trim());
		if (!anyPort) {
			for (String p : split(portPart)) {
				int dash = p.indexOf('-');
				int from;
				int to;
				if (dash > 0) {
					from = Integer.parseInt(p.substring(0, dash).trim());
					to = Integer.parseInt(p.substring(dash + 1).trim());
				} else {
					from = Integer.parseInt(p);
					to = from;
				}
				if (from > to || from < 0 || to > 65535) {
					throw new IllegalArgumentException("端口范围无效: " + p);
				}
				ports.add(new int[] { from, to });
			}
		}
		this.anyTable = ANY.equals(tablePart.trim());
		if (!anyTable) {
			for (String t : split(tablePart)) {
				tables.add(t.toUpperCase(Locale.ROOT));
			}
		}
		if ((!anyIp && ips.isEmpty()) || (!anyPort && ports.isEmpty()) || (!anyTable && tables.isEmpty())) {
			throw new IllegalArgumentException("鉴权规则的IP、端口、表三部分都不能为空: " + source);
		}
	}

	/**
	 * Parses "ips|ports|tables". Throws IllegalArgumentException on a malformed rule.
	 */
	static AuthRule parse(String rule) {
		if (rule == null) {
			throw new IllegalArgumentException("鉴权规则为空");
		}
		String[] parts = rule.split("\\|", -1);
		if (parts.length != 3) {
			throw new IllegalArgumentException("鉴权规则格式应为 IP|端口|表: " + rule);
		}
		try {
			return new AuthRule(rule, parts[0], parts[1], parts[2]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("鉴权规则端口格式错误: " + rule, e);
		}
	}

	/**
	 * Builds a rule from its three parts, as read from one row of the rule table.
	 */
	static AuthRule of(String ipPart, String portPart, String tablePart) {
		return parse(nvl(ipPart) + "|" + nvl(portPart) + "|" + nvl(tablePart));
	}

	boolean matchesCaller(String remoteIp, int remotePort) {
		return matchesIp(remoteIp) && matchesPort(remotePort);
	}

	/**
	 * @param upperTable
	 *            table name already upper-cased
	 */
	boolean coversTable(String upperTable) {
		return anyTable || tables.contains(upperTable);
	}

	private boolean matchesPort(int port) {
		if (anyPort) {
			return true;
		}
		for (int[] range : ports) {
			if (port >= range[0] && port <= range[1]) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesIp(String remoteIp) {
		if (anyIp) {
			return true;
		}
		if (remoteIp == null) {
			return false;
		}
		String ip = remoteIp.trim();
		for (String pattern : ips) {
			if (pattern.indexOf('/') > 0) {
				if (inCidr(ip, pattern)) {
					return true;
				}
			} else if (pattern.indexOf('*') >= 0) {
				if (matchesWildcard(ip, pattern)) {
					return true;
				}
			} else if (pattern.equalsIgnoreCase(ip)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "10.1.*.*" matches 10.1.0.0 to 10.1.255.255; every octet must be a number or "*".
	 */
	private static boolean matchesWildcard(String ip, String pattern) {
		String[] ipParts = ip.split("\\.", -1);
		String[] patParts = pattern.split("\\.", -1);
		if (ipParts.length != 4 || patParts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (!ANY.equals(patParts[i]) && !patParts[i].equals(ipParts[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean inCidr(String ip, String cidr) {
		int slash = cidr.indexOf('/');
		long network = ipv4ToLong(cidr.substring(0, slash).trim());
		long address = ipv4ToLong(ip);
		if (network < 0 || address < 0) {
			return false;
		}
		int bits;
		try {
			bits = Integer.parseInt(cidr.substring(slash + 1).trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (bits < 0 || bits > 32) {
			return false;
		}
		long mask = bits == 0 ? 0L : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
		return (network & mask) == (address & mask);
	}

	/**
	 * -1 when the text is not a dotted IPv4 address.
	 */
	private static long ipv4ToLong(String ip) {
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			int octet;
			try {
				octet = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return -1;
			}
			if (octet < 0 || octet > 255) {
				return -1;
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	private static List<String> split(String part) {
		List<String> items = new ArrayList<String>();
		for (String item : part.split(",")) {
			String trimmed = item.trim();
			if (!trimmed.isEmpty()) {
				items.add(trimmed);
			}
		}
		return items;
	}

	private static String nvl(String s) {
		return s == null ? "" : s.trim();
	}

	@Override
	public String toString() {
		return source;
	}
}
