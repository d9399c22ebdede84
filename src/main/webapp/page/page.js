/* 控制台页面的小工具：表格填充、表单取值。DWR 引擎与 CSRF 请求头由 common.jsp 设置。 */
function $id(id) { return document.getElementById(id); }

/** 表单 form 内带 name 的输入框 -> 对象(数字框取数字) */
function formBean(form) {
    var bean = {}, els = $id(form).elements;
    for (var i = 0; i < els.length; i++) {
        var e = els[i];
        if (!e.name) continue;
        bean[e.name] = e.type === 'number' ? (e.value === '' ? 0 : Number(e.value)) : e.value;
    }
    return bean;
}

/** 对象的属性填入表单 */
function fillForm(form, bean) {
    var els = $id(form).elements;
    for (var i = 0; i < els.length; i++) {
        if (els[i].name && bean[els[i].name] !== undefined && bean[els[i].name] !== null) els[i].value = bean[els[i].name];
    }
}

/** 行(对象或数组)填入表格 tbody；cols 为属性名(数组行时为下标)；actions(row) 返回操作列的节点数组 */
function fillTable(tbodyId, rows, cols, actions) {
    var tbody = $id(tbodyId);
    tbody.innerHTML = '';
    for (var i = 0; rows && i < rows.length; i++) {
        var tr = document.createElement('tr');
        for (var j = 0; j < cols.length; j++) {
            var td = document.createElement('td');
            var v = rows[i][cols[j]];
            td.textContent = v === null || v === undefined ? '' : v;
            tr.appendChild(td);
        }
        if (actions) {
            var ops = document.createElement('td'), nodes = actions(rows[i]);
            for (var k = 0; k < nodes.length; k++) ops.appendChild(nodes[k]);
            tr.appendChild(ops);
        }
        tbody.appendChild(tr);
    }
}

/** 操作列的按钮 */
function button(text, onclick) {
    var b = document.createElement('button');
    b.type = 'button';
    b.textContent = text;
    b.onclick = onclick;
    return b;
}

/** 结果提示：true / null(成功) 或错误文字 */
function done(result, then) {
    if (result === true || result === null || result === undefined || result === '00') {
        if (then) then();
    } else {
        alert(result === false ? '操作失败' : result);
    }
}
