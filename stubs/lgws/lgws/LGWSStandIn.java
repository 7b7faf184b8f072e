// Stand-in for the LGWS .NET web service (SOAP 1.1, DataSet replies), its image server and the card
// payment pages, which can't be had here. One HttpServer on 127.0.0.1 that the app reaches as its HTTP
// proxy; data from stubs/lgws/lgws-data.txt, state (users, devices, invoices, purchases, credits) in memory.
package lgws;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LGWSStandIn {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DATA_FILE = "stubs/lgws/lgws-data.txt";
	private static final int PAGE_SIZE = 4;
	private static final Pattern IMAGE = Pattern.compile("/imagenes/(\\d+)/(\\d{8})/(tapa|thumb|pagina)(\\d+)\\.png");
	private static final Pattern PAYMENT = Pattern.compile("/preCompraandroid(?:_(\\w+))?\\.aspx");
	private static final Pattern RESULT = Pattern.compile("/(\\w+)[_-](exito|error)\\.aspx");

	record Editorial(int id, String nombre, String codigoTienda) {}
	record Categoria(int id, String nombre) {}
	record Publicacion(int id, String nombre, int editorial, int categoria) {}
	record Edicion(int id, int producto, String numero, String fecha, int paginas, String precio, int creditos, String descripcion) {}
	record Seccion(int id, int edicion, String nombre, int paginas) {}
	record Suscripcion(int id, int producto, String descripcion, String precio, int numeros, int creditos, int combo) {}
	record Promocion(int combo, int suscripcion, String color, String titulo, String descripcion) {}
	record Usuario(int id, String email, String password, String nombre, String apellido, String sexo) {}

	private static final class Factura {
		final int usuario;
		final List<Integer> ediciones = new ArrayList<>();
		final List<Integer> suscripciones = new ArrayList<>();
		boolean aprobada;

		Factura(int theUsuario) {
			usuario = theUsuario;
		}
	}

	private final Map<Integer, Editorial> editoriales = new LinkedHashMap<>();
	private final Map<Integer, Categoria> categorias = new LinkedHashMap<>();
	private final Map<Integer, Publicacion> publicaciones = new LinkedHashMap<>();
	private final Map<Integer, Edicion> ediciones = new LinkedHashMap<>();
	private final Map<Integer, Seccion> secciones = new LinkedHashMap<>();
	private final Map<Integer, Suscripcion> suscripciones = new LinkedHashMap<>();
	private final Map<Integer, Promocion> promociones = new LinkedHashMap<>();
	private final Map<Integer, Usuario> usuarios = new LinkedHashMap<>();
	private final Set<String> dispositivos = new HashSet<>();
	private final Map<Integer, Factura> facturas = new HashMap<>();
	private final Map<Integer, Set<Integer>> edicionesCompradas = new HashMap<>();
	private final Map<Integer, Set<Integer>> suscripcionesCompradas = new HashMap<>();
	private final Map<Integer, Integer> creditos = new HashMap<>();
	private boolean pagosAprobados;
	private int nextFactura = 1001;

	private HttpServer server;
	private ExecutorService executor;

	public static LGWSStandIn start() {
		System.setProperty("java.awt.headless", "true");
		LGWSStandIn standIn = new LGWSStandIn();
		try {
			standIn.load();
			standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		standIn.executor = Executors.newFixedThreadPool(4, r -> {
			Thread thread = new Thread(r, "lgws-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		standIn.server.setExecutor(standIn.executor);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- test-only calls
	public synchronized void grantCredits(int theUserId, int theCredits) {
		creditos.merge(theUserId, theCredits, Integer::sum);
	}

	public synchronized void recordPurchase(int theUserId, int theEdicionId) {
		edicionesCompradas.computeIfAbsent(theUserId, k -> new HashSet<>()).add(theEdicionId);
	}

	public synchronized void approvePayments(boolean theApproved) {
		pagosAprobados = theApproved;
	}

	public synchronized int getUserId(String theEmail) {
		Usuario usuario = findUser(theEmail);
		return usuario == null ? 0 : usuario.id();
	}

	// ---------------------------------------------------------------- data file
	private void load() throws IOException {
		Path path = Paths.get(DATA_FILE);
		List<String> lines;
		if (Files.exists(path)) {
			lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		} else {
			try (InputStream in = LGWSStandIn.class.getResourceAsStream("/lgws-data.txt")) {
				if (in == null) {
					throw new IOException("LGWS stand-in: " + DATA_FILE + " not found (run from the project root)");
				}
				lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
			}
		}
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "editorial" -> editoriales.put(i(f[1]), new Editorial(i(f[1]), f[2], f[3]));
			case "categoria" -> categorias.put(i(f[1]), new Categoria(i(f[1]), f[2]));
			case "publicacion" -> publicaciones.put(i(f[1]), new Publicacion(i(f[1]), f[2], i(f[3]), i(f[4])));
			case "edicion" -> ediciones.put(i(f[1]), new Edicion(i(f[1]), i(f[2]), f[3], f[4], i(f[5]), f[6], i(f[7]), f[8]));
			case "seccion" -> secciones.put(i(f[1]), new Seccion(i(f[1]), i(f[2]), f[3], i(f[4])));
			case "suscripcion" -> suscripciones.put(i(f[1]), new Suscripcion(i(f[1]), i(f[2]), f[3], f[4], i(f[5]), i(f[6]), i(f[7])));
			case "promocion" -> promociones.put(i(f[1]), new Promocion(i(f[1]), i(f[2]), f[3], f[4], f[5]));
			case "usuario" -> usuarios.put(i(f[1]), new Usuario(i(f[1]), f[2], f[3], f[4], f[5], f[6]));
			default -> throw new IOException("LGWS stand-in: bad line: " + line);
			}
		}
	}

	private static int i(String theText) {
		try {
			return Integer.parseInt(theText.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- HTTP
	private void handle(HttpExchange theExchange) throws IOException {
		try {
			URI uri = theExchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(theExchange.getRequestHeaders().getFirst("Host"));
			String path = uri.getPath();
			String method = theExchange.getRequestMethod();
			if (host.startsWith("www.tienda-pagos.example")) {
				handlePayment(theExchange, path);
			} else if ("POST".equals(method) && path.equalsIgnoreCase("/LGWS.asmx")) {
				handleSoap(theExchange);
			} else if ("GET".equals(method) && IMAGE.matcher(path).matches()) {
				handleImage(theExchange, IMAGE.matcher(path));
			} else {
				send(theExchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(theExchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			theExchange.close();
		}
	}

	private static void send(HttpExchange theExchange, int theStatus, String theType, byte[] theBody) throws IOException {
		theExchange.getResponseHeaders().set("Content-Type", theType);
		theExchange.sendResponseHeaders(theStatus, theBody.length == 0 ? -1 : theBody.length);
		if (theBody.length > 0) {
			try (OutputStream out = theExchange.getResponseBody()) {
				out.write(theBody);
			}
		}
	}

	private void handlePayment(HttpExchange theExchange, String thePath) throws IOException {
		Matcher payment = PAYMENT.matcher(thePath);
		Matcher result = RESULT.matcher(thePath);
		if (payment.matches()) {
			String prefix = payment.group(1) == null ? "hsbc-" : payment.group(1) + "_";
			boolean approved;
			synchronized (this) {
				approved = pagosAprobados;
			}
			theExchange.getResponseHeaders().set("Location",
					"http://www.tienda-pagos.example/" + prefix + (approved ? "exito" : "error") + ".aspx");
			send(theExchange, 302, "text/html; charset=utf-8", new byte[0]);
		} else if (result.matches()) {
			String text = "exito".equals(result.group(2)) ? "Pago aprobado" : "Pago rechazado";
			send(theExchange, 200, "text/html; charset=utf-8",
					("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			send(theExchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handleImage(HttpExchange theExchange, Matcher theMatcher) throws IOException {
		theMatcher.matches();
		int id = i(theMatcher.group(1));
		String kind = theMatcher.group(3);
		int page = i(theMatcher.group(4));
		int paginas;
		synchronized (this) {
			paginas = ediciones.containsKey(id) ? ediciones.get(id).paginas()
					: secciones.containsKey(id) ? secciones.get(id).paginas() : 0;
		}
		if (paginas == 0 || page < 1 || page > paginas) {
			send(theExchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean thumb = kind.equals("thumb");
		send(theExchange, 200, "image/png", drawPage(id, kind.equals("tapa") ? "Tapa" : "Pag. " + page, thumb ? 100 : 300, thumb ? 133 : 400));
	}

	/** A solid colour per id, the id and the page written large in a contrasting colour. */
	private static byte[] drawPage(int theId, String theLabel, int theWidth, int theHeight) throws IOException {
		BufferedImage image = new BufferedImage(theWidth, theHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color background = Color.getHSBColor((theId * 0.137f) % 1f, 0.55f, 0.9f);
		g.setColor(background);
		g.fillRect(0, 0, theWidth, theHeight);
		g.setColor(new Color(20, 20, 20));
		drawCentered(g, String.valueOf(theId), theWidth / 4, theWidth, theHeight * 2 / 5);
		drawCentered(g, theLabel, theWidth / 7, theWidth, theHeight * 7 / 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void drawCentered(Graphics2D g, String theText, int theSize, int theWidth, int theBaseline) {
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, theSize));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(theText, (theWidth - metrics.stringWidth(theText)) / 2, theBaseline);
	}

	// ---------------------------------------------------------------- SOAP
	private void handleSoap(HttpExchange theExchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document;
		try (InputStream in = theExchange.getRequestBody()) {
			document = factory.newDocumentBuilder().parse(in);
		}
		Element body = (Element) document.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		Element call = firstElement(body);
		Map<String, String> params = new HashMap<>();
		for (Element param = firstElement(call); param != null; param = nextElement(param)) {
			// Parameter names are matched in lower case and values are trimmed; ASP.NET's binding
			// of .asmx parameters is case-sensitive and keeps the text as sent, so a parameter
			// with the wrong case is left at its default there.
			params.put(param.getLocalName().toLowerCase(Locale.ROOT), param.getTextContent().trim());
		}
		// The method is taken from the Body's first element and the SOAPAction header is never
		// read, whereas an ASP.NET .asmx service routes by that header by default.
		String name = call.getLocalName();
		String result;
		synchronized (this) {
			result = dispatch(name, params);
		}
		String namespace = call.getNamespaceURI() == null ? "http://visorapp.example/" : call.getNamespaceURI();
		int status = 200;
		String envelope;
		if (result == null) {
			status = 500;
			envelope = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + esc(name)
					+ "</faultstring></soap:Fault>";
		} else {
			envelope = "<" + name + "Response xmlns=\"" + esc(namespace) + "\"><" + name + "Result>" + result
					+ "</" + name + "Result></" + name + "Response>";
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + envelope + "</soap:Body></soap:Envelope>";
		send(theExchange, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Node theParent) {
		for (Node n = theParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element nextElement(Node theNode) {
		for (Node n = theNode.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The Result element's content (escaped XML) or null for an unknown method. */
	private String dispatch(String theMethod, Map<String, String> p) {
		switch (theMethod) {
		case "Login": {
			Usuario u = findUser(p.get("email"));
			if (u == null || !u.password().equals(p.get("password"))) {
				return dataSet(List.of());
			}
			return dataSet(List.of(row("idUsuario", u.id(), "nombre", u.nombre(), "apellido", u.apellido(), "email", u.email())));
		}
		case "Registrar_usuario": {
			String email = p.getOrDefault("email", "");
			String password = p.getOrDefault("password", "");
			if (email.isEmpty() || password.isEmpty() || !email.contains("@")) {
				return esc("Datos incompletos: e-mail y password son obligatorios");
			}
			if (findUser(email) != null) {
				return esc("El e-mail ya se encuentra registrado");
			}
			int id = usuarios.keySet().stream().max(Integer::compare).orElse(0) + 1;
			usuarios.put(id, new Usuario(id, email, password, p.getOrDefault("nombre", ""), p.getOrDefault("apellido", ""), p.getOrDefault("sexo", "")));
			return "Registro exitoso";
		}
		case "Get_Ediciones": {
			int categoria = i(p.getOrDefault("idcategoria", "0"));
			int pagina = Math.max(1, i(p.getOrDefault("pagina", "1")));
			List<Edicion> list = newestFirst(ediciones.values().stream()
					.filter(e -> categoria == 0 || publicaciones.get(e.producto()).categoria() == categoria));
			int from = Math.min(list.size(), (pagina - 1) * PAGE_SIZE);
			return edicionRows(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
		}
		case "Get_Biblioteca":
			return edicionRows(newestFirst(ediciones.values().stream().filter(e -> owns(i(p.get("idusuario")), e))));
		case "Get_Edicion_Usuario":
		case "Get_Edicion_Detalle": {
			Edicion e = ediciones.get(i(p.get("idedicion")));
			return edicionRows(e == null ? List.of() : List.of(e));
		}
		case "Get_Ediciones_Publicacion": {
			int producto = i(p.get("idproducto"));
			return edicionRows(newestFirst(ediciones.values().stream().filter(e -> e.producto() == producto)));
		}
		case "Get_Categorias":
			return dataSet(categorias.values().stream().map(c -> row("idCategoria", c.id(), "nombre", c.nombre(), "cantidad",
					ediciones.values().stream().filter(e -> publicaciones.get(e.producto()).categoria() == c.id()).count()))
					.collect(Collectors.toList()));
		case "Get_Promociones": {
			int producto = i(p.get("idproducto"));
			return dataSet(promociones.values().stream().filter(pr -> suscripciones.get(pr.suscripcion()).producto() == producto)
					.map(this::promocionRow).collect(Collectors.toList()));
		}
		case "Get_Promocion": {
			Promocion pr = promociones.get(i(p.get("idcombo")));
			return dataSet(pr == null ? List.of() : List.of(promocionRow(pr)));
		}
		case "Get_Tapas_Promocion": {
			Promocion pr = promociones.get(i(p.get("idcombo")));
			int producto = pr == null ? -1 : suscripciones.get(pr.suscripcion()).producto();
			return dataSet(newestFirst(ediciones.values().stream().filter(e -> e.producto() == producto)).stream()
					.limit(PAGE_SIZE).map(e -> row("id", e.id(), "fecha", e.fecha())).collect(Collectors.toList()));
		}
		case "Get_Secciones": {
			Edicion e = ediciones.get(i(p.get("idedicion")));
			return dataSet(secciones.values().stream().filter(s -> e != null && s.edicion() == e.id())
					.map(s -> row("id", s.id(), "nombre", s.nombre(), "paginas", s.paginas(), "fecha", e.fecha()))
					.collect(Collectors.toList()));
		}
		case "Get_Suscripciones": {
			int producto = i(p.get("idproducto"));
			return dataSet(suscripciones.values().stream().filter(s -> s.producto() == producto && s.combo() == 0)
					.map(this::suscripcionRow).collect(Collectors.toList()));
		}
		case "Insert_factura": {
			if (!usuarios.containsKey(i(p.get("idusuario")))) {
				return dataSet(List.of());
			}
			int id = nextFactura++;
			facturas.put(id, new Factura(i(p.get("idusuario"))));
			return dataSet(List.of(row("idFactura", id)));
		}
		case "LectorEdicionInsert":
		case "LectorSuscripcionInsert": {
			Factura f = facturas.get(i(p.get("idfactura")));
			boolean edicion = theMethod.equals("LectorEdicionInsert");
			int id = i(p.get(edicion ? "idedicion" : "idsuscripcion"));
			if (f == null) {
				return "Factura inexistente";
			}
			if (edicion ? !ediciones.containsKey(id) : !suscripciones.containsKey(id)) {
				return edicion ? "Edicion inexistente" : "Suscripcion inexistente";
			}
			(edicion ? f.ediciones : f.suscripciones).add(id);
			return "Insert exitoso";
		}
		case "Get_editorial": {
			Editorial e = editoriales.get(i(p.get("ideditorial")));
			return dataSet(e == null ? List.of() : List.of(row("idEditorial", e.id(), "nombre", e.nombre(), "codigoTienda", e.codigoTienda())));
		}
		case "aprobarcompra": {
			Factura f = facturas.get(i(p.get("idfactura")));
			if (f == null) {
				return "Factura inexistente";
			}
			if (!pagosAprobados) {
				return "Pago no aprobado";
			}
			f.aprobada = true;
			edicionesCompradas.computeIfAbsent(f.usuario, k -> new HashSet<>()).addAll(f.ediciones);
			suscripcionesCompradas.computeIfAbsent(f.usuario, k -> new HashSet<>()).addAll(f.suscripciones);
			return "Compra aprobada";
		}
		case "get_creditos_usuario":
			return String.valueOf(creditos.getOrDefault(i(p.get("idusuario")), 0));
		case "get_creditos_edicion": {
			Edicion e = ediciones.get(i(p.get("idedicion")));
			return String.valueOf(e == null ? 0 : e.creditos());
		}
		case "creditos_edicion_ins":
		case "creditos_suscripcion_ins": {
			int usuario = i(p.get("idusuario"));
			boolean edicion = theMethod.equals("creditos_edicion_ins");
			int id = i(p.get(edicion ? "idedicion" : "idsuscripcion"));
			Integer precio = edicion ? (ediciones.containsKey(id) ? ediciones.get(id).creditos() : null)
					: (suscripciones.containsKey(id) ? suscripciones.get(id).creditos() : null);
			if (!usuarios.containsKey(usuario)) {
				return "Usuario inexistente";
			}
			if (precio == null) {
				return edicion ? "Edicion inexistente" : "Suscripcion inexistente";
			}
			int saldo = creditos.getOrDefault(usuario, 0);
			if (saldo < precio) {
				return "Creditos insuficientes";
			}
			creditos.put(usuario, saldo - precio);
			(edicion ? edicionesCompradas : suscripcionesCompradas).computeIfAbsent(usuario, k -> new HashSet<>()).add(id);
			return "Ins exitoso";
		}
		case "ins_imei": {
			if (!usuarios.containsKey(i(p.get("idusuario")))) {
				return "Usuario inexistente";
			}
			return dispositivos.add(p.get("imei") + "|" + p.get("mac")) ? "Registro exitoso" : "Dispositivo registrado";
		}
		default:
			return null;
		}
	}

	private Usuario findUser(String theEmail) {
		return usuarios.values().stream().filter(u -> u.email().equalsIgnoreCase(String.valueOf(theEmail).trim())).findFirst().orElse(null);
	}

	private boolean owns(int theUser, Edicion theEdicion) {
		return edicionesCompradas.getOrDefault(theUser, Set.of()).contains(theEdicion.id())
				|| suscripcionesCompradas.getOrDefault(theUser, Set.of()).stream()
						.anyMatch(s -> suscripciones.get(s).producto() == theEdicion.producto());
	}

	private static List<Edicion> newestFirst(java.util.stream.Stream<Edicion> theEdiciones) {
		return theEdiciones.sorted(Comparator.comparing(Edicion::fecha).reversed()).collect(Collectors.toList());
	}

	private String edicionRows(List<Edicion> theEdiciones) {
		return dataSet(theEdiciones.stream().map(e -> {
			Publicacion pub = publicaciones.get(e.producto());
			return row("id", e.id(), "nombre", pub.nombre(), "paginas", e.paginas(), "fecha", e.fecha(), "numero", e.numero(),
					"descripcion", e.descripcion(), "editorial", editoriales.get(pub.editorial()).nombre(), "idEditorial", pub.editorial(),
					"idProducto", pub.id(), "precio", e.precio(), "idCategoria", pub.categoria(), "categoria", categorias.get(pub.categoria()).nombre());
		}).collect(Collectors.toList()));
	}

	private Map<String, Object> suscripcionRow(Suscripcion s) {
		return row("idSuscripcion", s.id(), "descripcion", s.descripcion(), "idProducto", s.producto(), "precio", s.precio(),
				"numeros", s.numeros(), "idCombo", s.combo(), "ideditorial", publicaciones.get(s.producto()).editorial(), "creditos", s.creditos());
	}

	private Map<String, Object> promocionRow(Promocion pr) {
		Suscripcion s = suscripciones.get(pr.suscripcion());
		return row("idCombo", pr.combo(), "titulo", pr.titulo(), "descripcion", pr.descripcion(), "precio", s.precio(), "color", pr.color(),
				"ideditorial", publicaciones.get(s.producto()).editorial(), "idSuscripcion", s.id(), "numeros", s.numeros(), "creditos", s.creditos());
	}

	private static Map<String, Object> row(Object... theNamesAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int k = 0; k < theNamesAndValues.length; k += 2) {
			row.put((String) theNamesAndValues[k], theNamesAndValues[k + 1]);
		}
		return row;
	}

	/** A .NET DataSet as the app reads it: diffgram/Ediciones/Table rows, empty columns left out. */
	private static String dataSet(List<Map<String, Object>> theRows) {
		// An ASP.NET service writes the DataSet's xs:schema element ahead of the diffgram inside
		// the Result; here the diffgram comes alone.
		String open = "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
				+ " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
		if (theRows.isEmpty()) {
			return open + "/>";
		}
		StringBuilder xml = new StringBuilder(open).append("><Ediciones xmlns=\"\">");
		int n = 0;
		for (Map<String, Object> row : theRows) {
			n++;
			xml.append("<Table diffgr:id=\"Table").append(n).append("\" msdata:rowOrder=\"").append(n - 1).append("\">");
			row.forEach((k, v) -> {
				// Empty strings are dropped as well as nulls; a .NET DataSet leaves out only null
				// columns and writes an empty string as an empty element.
				if (v != null && !String.valueOf(v).isEmpty()) {
					xml.append('<').append(k).append('>').append(esc(String.valueOf(v))).append("</").append(k).append('>');
				}
			});
			xml.append("</Table>");
		}
		return xml.append("</Ediciones></diffgr:diffgram>").toString();
	}

	private static String esc(String theText) {
		return theText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
