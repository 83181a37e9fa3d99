/*
 * Tests helpers that need no running app, building each object directly and checking it by
 * assertion. Covered are RSA key helpers, a file-backed Bloom filter, an int queue, an identity
 * int map and a sentinel-headed ring list. Also covered are Hessian serialization of annotations,
 * a pool config builder and the background worker's cookie and URL handling. Only the Bloom filter
 * test touches disk, under a JUnit temporary directory.
 */
package app.backup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.*;
import java.util.stream.IntStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianMethodSerializationException;
import com.caucho.hessian.io.HessianOutput;

class StandaloneTest {

	@Test
	void rsaPrivateEncryptPublicDecryptAndWrongKeyFails() throws Exception {
		// Encrypts with the private key and decrypts with the public one, passing keys as encoded
		// strings. Decrypting with another pair's public key must throw.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.genKeyPair(), other = gen.genKeyPair();
		String cipher = RsaKeyUtil.encryptWithPrivateKey(RsaKeyUtil.encodeKey(pair.getPrivate()), "deploy me");
		assertEquals("deploy me", new String(RsaKeyUtil.decryptWithPublicKey(RsaKeyUtil.encodeKey(pair.getPublic()), cipher)));
		assertThrows(Exception.class, () -> RsaKeyUtil.decryptWithPublicKey(RsaKeyUtil.encodeKey(other.getPublic()), cipher));
	}

	@Test
	void bloomFilterAddsContainsSavesAndReloads(@TempDir File dir) {
		// Two filter files in subdirectories that do not exist yet, so saving must create them.
		String f1 = dir + "/a/one.bf", f2 = dir + "/b/two.bf";
		BloomFilter bf = new BloomFilter();
		// add returns true for a value new to that file's filter and false for one already
		// present. Digests and plain strings are both accepted.
		assertTrue(bf.add(f1, Digest.digest("x")) && bf.add(f1, Digest.digest("y")));
		assertTrue(bf.add(f2, "p") && bf.add(f2, "q") && !bf.add(f1, Digest.digest("x")));
		assertFalse(bf.contains(f1, Digest.digest("z")) || bf.contains(f2, "r"));
		// Writes each filter to its path. A fresh instance reads them back from those paths when
		// queried.
		bf.save();
		BloomFilter reloaded = new BloomFilter();
		assertTrue(reloaded.contains(f1, Digest.digest("y")) && reloaded.contains(f2, "p"));
		// The in-memory bit set for a file equals the one loaded from disk.
		assertEquals(bf.bitSetFor(f2), reloaded.loadFromFile(f2));
		// the hash spreads over the whole bit set: false positives stay rare at 200,000 values
		for (int i = 0; i < 200000; i++) {
			bf.add(f1, Digest.digest("in" + i));
		}
		// Probes 10,000 values never added. Fewer than 20 hits keeps the false-positive rate under
		// 0.2%.
		long present = IntStream.range(0, 10000).filter(i -> bf.contains(f1, Digest.digest("out" + i))).count();
		assertTrue(present < 20, present + " of 10000 never added were found");
	}

	@Test
	void intQueueIsFifoAndEmptiesCleanly() {
		IntQueue q = new IntQueue();
		q.enqueue(1);
		q.enqueue(2);
		assertEquals(1, q.dequeue());
		// Enqueueing after a dequeue keeps first-in, first-out order.
		q.enqueue(3);
		assertEquals(2, q.dequeue());
		assertEquals(3, q.dequeue());
		assertTrue(q.isEmpty());
		assertThrows(NoSuchElementException.class, q::dequeue);
	}

	@Test
	void identityIntMapGrowsAndRemoveKeepsMinusOne() {
		// Starts at capacity 100 and takes 300 keys, so it must grow. put gives back i for each
		// new key.
		IdentityIntMap map = new IdentityIntMap(100);
		List<Object> keys = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			keys.add(new Object());
			assertEquals(i, map.put(keys.get(i), i, false));
		}
		assertEquals(300, map.size());
		for (int i = 0; i < 300; i++) {
			assertEquals(i, map.get(keys.get(i)));
		}
		// A removed key keeps its slot with the value -1: get returns -1 and the size stays 300.
		map.remove(keys.get(7));
		assertEquals(-1, map.get(keys.get(7)));
		assertEquals(300, map.size());
		// An unknown key gives NOT_FOUND. Removing an unknown key adds it, so the size becomes
		// 301.
		assertEquals(IdentityIntMap.NOT_FOUND, map.get(new Object()));
		map.remove(new Object());
		assertEquals(301, map.size());
		// removed keys keep their slots, so a small map that takes and drops keys grows instead of filling
		IdentityIntMap small = new IdentityIntMap(8);
		// The timeout fails the test if 100 put-and-remove cycles on a capacity-8 map stall once
		// its slots are used up.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> {
			for (int i = 0; i < 100; i++) {
				Object k = new Object();
				small.put(k, i, true);
				small.remove(k);
			}
		});
		assertEquals(IdentityIntMap.NOT_FOUND, small.get(new Object()));
	}

	@Test
	void listSentinelKeepsMarkersOnTheRing() {
		// An owner with a fixed key that accepts no other list context; only isSameOwner is
		// checked against it.
		NodeOwner owner = new NodeOwner() {
			public String getOwnerKey() {
				return "k";
			}

			public boolean accepts(ListContext other) {
				return false;
			}
		};
		// s heads the ring; the other sentinels serve as plain nodes.
		ListNode.ListSentinel s = new ListNode.ListSentinel(owner);
		ListNode a = new ListNode.ListSentinel(owner), b = new ListNode.ListSentinel(owner),
				c = new ListNode.ListSentinel(owner), d = new ListNode.ListSentinel(owner);
		// With one node, first, last and cursor all point to it.
		s.insertAtFront(a);
		assertEquals(List.of(a, a, a), List.of(s.getFirst(), s.getLastNode(), s.getCursor()));
		s.insertAtBack(b);
		s.insertAtFront(c);
		// After these calls the ring from the sentinel reads a, c, b, d, while first is c, last is
		// b and the cursor is d. These pointers are tracked apart from ring position.
		s.linkBeforeSentinel(d);
		assertEquals(Arrays.asList(a, c, b, d), ring(s));
		assertEquals(List.of(c, b, d), List.of(s.getFirst(), s.getLastNode(), s.getCursor()));
		// Removing the cursor node d moves the cursor to b, the node before it in the ring.
		s.removeNode(d);
		assertSame(b, s.getCursor());
		s.removeNode(c);
		assertSame(a, s.getFirst());
		// With only a left, last and cursor point to it. Removing a node that was never linked
		// leaves the ring as it was.
		s.removeNode(b);
		assertEquals(List.of(a, a), List.of(s.getLastNode(), s.getCursor()));
		s.removeNode(new ListNode.ListSentinel(owner));
		assertEquals(Arrays.asList(a), ring(s));
		assertTrue(a.isSameOwner(owner));
	}

	/**
	 * Walks from the sentinel's next node until it returns to the sentinel. It also checks that
	 * countNodesUntil counts the same number.
	 */
	private static List<ListNode> ring(ListNode.ListSentinel s) {
		List<ListNode> nodes = new ArrayList<>();
		for (ListNode n = s.getNext(); n != s; n = n.getNext()) {
			nodes.add(n);
		}
		assertEquals(nodes.size(), ListNode.ListSentinel.countNodesUntil(s.getNext(), s));
		return nodes;
	}

	/**
	 * One member of each kind with a default, so serialization covers int, byte, short, float,
	 * long, boolean, String and enum values.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Ann {
		int i() default 1;
		byte b() default 2;
		short s() default 3;
		float f() default 4.5f;
		long l() default 6L;
		boolean z() default true;
		String str() default "t";
		Thread.State e() default Thread.State.NEW;
	}

	/**
	 * Its one member is overridden below to throw, for the error-message test.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Bad {
		String value();
	}

	@Ann
	static class Annotated {
	}

	@Ann(i = 7, str = "u")
	static class Other {
	}

	/** The member values of each annotation that Hessian's reader gives back. */
	static List<Map<String, Object>> readBack(byte[] bytes, boolean hessian2, int count) throws Throwable {
		// Uses the reader for the protocol the bytes were written in. Each object read is a proxy
		// whose handler is invoked for every Ann member to collect its value by name.
		AbstractHessianInput in = hessian2 ? new Hessian2Input(new ByteArrayInputStream(bytes))
				: new HessianInput(new ByteArrayInputStream(bytes));
		List<Map<String, Object>> read = new ArrayList<>();
		for (int k = 0; k < count; k++) {
			Object ann = in.readObject();
			Map<String, Object> values = new HashMap<>();
			for (Method m : Ann.class.getDeclaredMethods()) {
				values.put(m.getName(), Proxy.getInvocationHandler(ann).invoke(ann, m, null));
			}
			read.add(values);
		}
		return read;
	}

	@Test
	void annotationWriterWritesBothReferenceModes() throws Throwable {
		Ann ann = Annotated.class.getAnnotation(Ann.class);
		// Values as the reader returns them: byte and short come back as int, and since Hessian
		// has no float type, 4.5f comes back as the double 4.5.
		Map<String, Object> defaults = Map.of("i", 1, "b", 2, "s", 3, "f", 4.5, "l", 6L, "z", true, "str", "t",
				"e", Thread.State.NEW);
		Map<String, Object> other = new HashMap<>(defaults);
		other.putAll(Map.of("i", 7, "str", "u"));
		// Hessian 1 writes name/value maps, Hessian 2 a definition first and then values only
		for (boolean hessian2 : new boolean[] {false, true}) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			AbstractHessianOutput out = hessian2 ? new Hessian2Output(bytes) : new HessianOutput(bytes);
			AnnotationWriter w = new AnnotationWriter(Ann.class);
			w.writeObject(ann, out);
			w.writeObject(Other.class.getAnnotation(Ann.class), out);
			out.flush();
			// Size after two distinct annotations. Writing the first one again must add fewer than
			// 6 bytes, as a back-reference.
			int size = bytes.size();
			w.writeObject(ann, out);
			out.flush();
			assertTrue(bytes.size() - size < 6, "a second write of the same object is a reference");
			// Only the two distinct objects are read back, in write order.
			assertEquals(List.of(defaults, other), readBack(bytes.toByteArray(), hessian2, 2));
		}
	}

	@Test
	void annotationWriterNamesTheFailingMember() {
		// A Bad whose member throws. The writer's exception message must give the annotation type,
		// the member and the cause.
		Bad bad = new Bad() {
			public String value() {
				throw new IllegalStateException("boom");
			}

			public Class<? extends Annotation> annotationType() {
				return Bad.class;
			}
		};
		HessianMethodSerializationException e = assertThrows(HessianMethodSerializationException.class,
				() -> new AnnotationWriter(Bad.class).writeObject(bad, new Hessian2Output(new ByteArrayOutputStream())));
		assertEquals("Bad.value(): java.lang.IllegalStateException: boom", e.getMessage());
	}

	@Test
	void poolConfigBuilderKeepsValuesAndDefaults() {
		// The map is filled after build() and the config still sees the entry, so it keeps the map
		// given. Priority defaults to "DEFAULT" and id stays null.
		Map<String, Integer> attrs = new HashMap<>();
		PoolConfig pc = new PoolConfig.PoolConfigBuilder().setName("p").setThreadCount(4).setKey("k")
				.setAttributes(attrs).setDomain("d").setUpdateTime(9L).build();
		attrs.put("a", 1);
		assertEquals(List.of("p", 4, "k", "DEFAULT", 1, "d", 9L), List.of(pc.getName(), pc.getThreadCount(), pc.getKey(),
				pc.getPriority(), pc.getAttributes().get("a"), pc.getDomain(), pc.getUpdateTime()));
		assertNull(pc.getId());
		PoolConfig empty = new PoolConfig.PoolConfigBuilder().build();
		assertNull(empty.getKey());
	}

	@Test
	void backgroundWorkerReadsCookiesAndLocalizesUrls() {
		// Held in an array so the proxy lambda sees the later swap to null.
		Cookie[][] cookies = { { new Cookie("NC_USERNAME", "bob"), new Cookie("NC_LANG", "fr_FR") } };
		// A request proxy that answers only cookies, locale and context path; every other method
		// returns null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getCookies": return cookies[0];
					case "getLocale": return Locale.ENGLISH;
					case "getContextPath": return "/app";
					default: return null;
					}
				});
		// Repeated getCurrent calls return the same worker. The request is cleared at the end so
		// it does not reach other tests.
		BackgroundWorker worker = BackgroundWorker.getCurrent();
		assertSame(worker, BackgroundWorker.getCurrent());
		worker.setRequest(req);
		assertEquals("bob", worker.getUserName());
		// Cookies are joined as name=value with ";" and no space.
		assertEquals("NC_USERNAME=bob;NC_LANG=fr_FR", worker.getCookieHeader());
		// A null or "en" language both give the context path plus en. The fr_FR cookie does not
		// change the language.
		assertEquals("/app/en/list", worker.localizeUrl(null, "/list"));
		assertEquals("/app/en/list", worker.localizeUrl("en", "/list"));
		// With no cookies the header is empty and the user name null. An empty language still
		// gives en.
		cookies[0] = null;
		assertEquals("", worker.getCookieHeader());
		assertNull(worker.getUserName());
		assertEquals("/app/en/x", worker.localizeUrl("", "/x"));
		worker.setRequest(null);
	}
}
