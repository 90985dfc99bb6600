/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * /component/findList: the downloadable widget skins of data/skins.txt (type "1"), each with its
 * preview and zip under files/skins/ and the zip's size.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class WidgetSkinMethods implements Methods.Domain {

	@Override
	public void register(Methods methods) {
		methods.service("/component/findList", WidgetSkinMethods::findList);
	}

	/** type "1" = widget skins (the only component type there is); other types list nothing. */
	static Reply findList(Call call, State state) throws Exception {
		String type = call.paramNonBlank("type");
		if (type == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少组件类型");
		}
		List<Object> list = new ArrayList<Object>();
		if ("1".equals(type)) {
			for (String[] f : state.table("skins.txt")) {
				// configId | loadCode | loadName | files path without extension
				if (f.length < 4) {
					continue;
				}
				Path zip = state.dataDir().resolve("files").resolve(f[3] + ".zip");
				if (!Files.exists(zip)) {
					continue;
				}
				list.add(Json.obj(
						"configId", f[0],
						"loadCode", f[1],
						"loadName", f[2],
						"loadImage", call.fileUrl(f[3] + ".png"),
						"downLink", call.fileUrl(f[3] + ".zip"),
						"fileSize", Math.max(1, Files.size(zip) / 1024) + "KB"));
			}
		}
		return Reply.data(Json.obj("data", list));
	}
}
